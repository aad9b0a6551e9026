/*
 * Holds one attendance record as plain public fields: a numeric id plus date, in and out times,
 * and two status strings, all set by one constructor.
 */
package net.telderen.oriongroupportal.models;

public class AttendanceModel {

    public int id;
    public String Date;
    public String InTime;
    public String OutTime;
    public String Status;
    public String OutStatus;

    public AttendanceModel(int id, String date, String inTime, String outTime,
                           String status, String outStatus) {
        this.id = id;
        Date = date;
        InTime = inTime;
        OutTime = outTime;
        Status = status;
        OutStatus = outStatus;
    }
}
