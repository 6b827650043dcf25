package com.brinedor.photoplus.model;

/**
 * Alarm entry whose identity is its pic path. Two entries with the same non-null pic are equal and
 * hash alike, whatever their type, pwd or time.
 */
public class MAlarm {

    public String pic;
    public String type;
    public String pwd;
    public long time;


    @Override public int hashCode() {
        if (pic != null) {
            return pic.hashCode();
        }
        return super.hashCode();
    }

    @Override public boolean equals(Object o) {
        if (o instanceof MAlarm) {
            String picPath = ((MAlarm) o).pic;
            return picPath != null && picPath.equals(pic);
        }
        return super.equals(o);
    }
}
