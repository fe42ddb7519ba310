package com.albetra.codebreaker.crackstatus;

/**
 * One game as the lists show it. The compact rows of the latest list carry "notassigned" as
 * followers and the crack date as drm.
 */
public class CrackEntry {
    private String title;
    private String image;
    private String status;
    private String group;
    private String followers;
    private String drm;

    public CrackEntry(String title, String image, String status, String group, String followers, String drm) {
        this.title = title;
        this.image = image;
        this.status = status;
        this.group = group;
        this.followers = followers;
        this.drm = drm;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getGroup() {
        return group;
    }

    public String getFollowers() {
        return followers;
    }

    public String getDrm() {
        return drm;
    }
}
