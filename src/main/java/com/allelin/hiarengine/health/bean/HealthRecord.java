/*
 * Carries one vital-signs history entry: time, date, sex, age, heart and breath rates, SpO2 and
 * two status texts, all as strings, plus a finger-detection flag. It has only plain getters and
 * setters, with no checks or conversion of values. Several field names match the map keys the
 * history adapter reads, and the flag mirrors the "finger_detect" key that picks between SpO2 and
 * breath display.
 */
package com.allelin.hiarengine.health.bean;

import java.io.Serializable;

/**
 * this class is for history item of vital signs.
 *
 */
public class HealthRecord implements Serializable {
    /**
     * A primitive, so it reads false until setFingerDetect is called.
     */
    private boolean finger_detect;
    private String time;
    private String sex;
    private String age;
    /**
     * Kept apart from time; both are free-form strings with no format enforced here.
     */
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFingerDetect(boolean finger_detect) {
        this.finger_detect = finger_detect;
    }

    private String heart;
    private String breath;
    private String spo2;
    private String heart_status;
    private String breath_status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The accessor names differ from the fields: getHeartRate returns heart and getBreathRate
     * returns breath.
     */
    public String getHeartRate() {
        return heart;
    }

    public void setHeartRate(String heart) {
        this.heart = heart;
    }

    public String getBreathRate() {
        return breath;
    }

    public void setBreathRate(String breath) {
        this.breath = breath;
    }

    public String getSpo2() {
        return spo2;
    }

    public void setSpo2(String spo2) {
        this.spo2 = spo2;
    }

    public String getHeartStatus() {
        return heart_status;
    }

    public void setHeartStatus(String heart_status) {
        this.heart_status = heart_status;
    }

    public String getBreathStatus() {
        return breath_status;
    }

    public void setBreathStatus(String breath_status) {
        this.breath_status = breath_status;
    }

    public boolean isFingerDetect() {
        return finger_detect;
    }
}
