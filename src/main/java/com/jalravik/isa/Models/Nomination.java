/*
 * Value object for a nomination entry made of an id, a name, a number, a file name and a file
 * string. Its fields are private, and equals and hashCode cover all five, so two nominations with
 * identical fields behave as the same key in a HashMap or the same member of a HashSet.
 */
package com.jalravik.isa.Models;

public class Nomination {
    private String id;
    private String name;
    private String number;
    private String filename;
    private String file;

    public Nomination(String id, String name, String number, String filename, String file) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.filename = filename;
        this.file = file;
    }

    public Nomination() {
        this.id = null;
        this.name = null;
        this.number = null;
        this.filename = null;
        this.file = null;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "Nomination{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", filename='" + filename + '\'' +
                ", file='" + file + '\'' +
                '}';
    }

    /**
     * Compares fields in the order id, name, number, filename, file, using the same null-safe
     * test, where two nulls count as equal. The getClass check rejects subclass instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Nomination that = (Nomination) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (number != null ? !number.equals(that.number) : that.number != null) return false;
        if (filename != null ? !filename.equals(that.filename) : that.filename != null) return false;
        return file != null ? file.equals(that.file) : that.file == null;
    }

    /**
     * Uses the same five fields as equals, computing result = 31 * result + hash at each step,
     * with null contributing 0. An all-null instance from the no-arg constructor therefore hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + (file != null ? file.hashCode() : 0);
        return result;
    }
}
