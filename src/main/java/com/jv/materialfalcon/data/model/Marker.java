/*
 * Records a read position as an id with a version number and a username, all plain settable
 * fields; toString prints all three for logging.
 */
package com.jv.materialfalcon.data.model;

public class Marker {
    private long id;
    private int version;
    private String username;

    public long getId() { return id; }

    public String getUsername() {
        return username;
    }

    public int getVersion() {
        return version;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Marker{" +
                "id=" + id +
                ", version=" + version +
                ", username='" + username + '\'' +
                '}';
    }
}
