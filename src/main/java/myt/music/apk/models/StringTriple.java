/*
 * Holds three strings whose setters return the same object so calls can be chained; new
 * StringTriple().setPrimary("a").setSecondary("b") leaves tertiary null.
 */
package myt.music.apk.models;

public class StringTriple {
    /**
     * All three start null, and no setter checks the value it is given.
     */
    private String primary;
    private String secondary;
    private String tertiary;

    public String getPrimary() {
        return this.primary;
    }

    public StringTriple setPrimary(String primary) {
        this.primary = primary;
        return this;
    }

    public String getSecondary() {
        return this.secondary;
    }

    public StringTriple setSecondary(String secondary) {
        this.secondary = secondary;
        return this;
    }
    public String getTertiary()
    {
        return this.tertiary;
    }
    public StringTriple setTertiary(String tertiary) {
        this.tertiary = tertiary;
        return this;
     }
}
