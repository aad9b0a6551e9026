/*
 * Holds one staff member's details as public fields filled by two constructors. The six-argument
 * one leaves inTime and outTime null.
 */
package net.telderen.oriongroupportal.models;

public class StaffModel {

    public int id;
    public String UserID;
    public String name;
    public String designation;
    public String comName;
    public String photoPath;
    public String inTime;
    public String outTime;

    public StaffModel(int id, String userID, String name,
                      String designation, String comName, String photoPath) {
        this.id = id;
        UserID = userID;
        this.name = name;
        this.designation = designation;
        this.comName = comName;
        this.photoPath = photoPath;
    }

    /**
     * Same as the six-argument constructor, but it also sets the in and out time strings.
     */
    public StaffModel(int id, String userID, String name,
                      String designation, String comName, String photoPath,String inTime,String outTime) {
        this.id = id;
        UserID = userID;
        this.name = name;
        this.designation = designation;
        this.comName = comName;
        this.photoPath = photoPath;
        this.inTime=inTime;
        this.outTime=outTime;
    }
}
