package com.gallenex.mymohid;

/**
 * One masjid of a picker: its JSON details and the name the spinner shows.
 */
public class MasjidInfo {
    private String masjidInfo;
    private String name;

    public MasjidInfo(String masjidInfo, String name) {
        this.masjidInfo = masjidInfo;
        this.name = name;
    }

    public String getMasjidInfo() {
        return masjidInfo;
    }

    @Override
    public String toString() {
        return name;
    }
}
