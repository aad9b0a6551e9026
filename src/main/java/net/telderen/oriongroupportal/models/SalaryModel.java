/*
 * An integer id paired with a type and a value, both held as text.
 */
package net.telderen.oriongroupportal.models;

public class SalaryModel {

    public int id;
    public String type;
    public String value;

    public SalaryModel(int id, String type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }
}
