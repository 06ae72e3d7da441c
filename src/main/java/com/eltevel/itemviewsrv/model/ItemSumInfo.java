/*
 * Carries counters and integer flags for one item, set and read through plain getters and setters,
 * and toJSON turns a subset of them into a json-simple object for output. Nothing here computes or
 * checks the values, so whatever callers set is what gets serialized.
 */
package com.eltevel.itemviewsrv.model;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ItemSumInfo implements Serializable{

    private int playNum;
    private int commentNum;
    private int digNum;
    private int buryNum;
    private int commentTm;
    private int isBury;
    private int isDig;
    private int isFavor;
    private int favorall;
    private int ratingall;
    /**
     * Unlike the int fields, which default to 0, ratingavg is a boxed Float and stays null until
     * set.
     */
    private Float ratingavg;

    private int ztTm;

    private int ztCount;

    public  int getFavorall() {
        return favorall;
    }


    public  void setFavorall( int favorall) {
        this.favorall = favorall;
    }

    public int getRatingall() {
        return ratingall;
    }

    public void setRatingall( int ratingall) {
        this.ratingall = ratingall;
    }

    public Float getRatingavg() {
        return ratingavg;
    }


    public void setRatingavg( Float ratingavg) {
        this.ratingavg = ratingavg;
    }

    public int getIsDig() {
        return isDig;
    }

    public void setIsDig(int isDig) {
        this.isDig = isDig;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public int getCommentTm() {
        return commentTm;
    }

    public void setCommentTm(int commentTm) {
        this.commentTm = commentTm;
    }

    /**
     * A new JSONObject is built on every call. Several keys differ from the field names: favorall
     * goes out as favorNum, isBury as m, isDig as w, isFavor as favor, and ztCount as zt. The
     * fields ratingall, ratingavg and ztTm are never written, so they are only reachable through
     * their getters.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("playNum", this.getPlayNum());
        result.put("favorNum", this.getFavorall());
        result.put("commentNum", this.getCommentNum());
        result.put("digNum", this.getDigNum());
        result.put("commentTm", this.getCommentTm());
        result.put("m", this.getIsBury());
        result.put("w", this.getIsDig());
        result.put("buryNum", this.getBuryNum());
        result.put("favor", this.getIsFavor());
        result.put("zt",this.getZtCount());
        // ct is the wall-clock time in milliseconds at the moment of serialization, so two calls
        // on an unchanged object still produce different JSON.
        result.put("ct",System.currentTimeMillis());
        return result;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getDigNum() {
        return digNum;
    }

    public void setDigNum(int digNum) {
        this.digNum = digNum;
    }

    public int getIsBury() {
        return isBury;
    }

    public void setIsBury(int isBury) {
        this.isBury = isBury;
    }

    public int getZtTm() {
        return ztTm;
    }

    public void setZtTm(int ztTm) {
        this.ztTm = ztTm;
    }

    /**
     * ztCount is the value toJSON emits under zt; ztTm is kept separately and is not serialized.
     */
    public int getZtCount() {
        return ztCount;
    }
    public void setZtCount(int ztCount) {
        this.ztCount = ztCount;
    }

    public int getBuryNum() {
        return buryNum;
    }

    public void setBuryNum(int buryNum) {
        this.buryNum = buryNum;
    }
}
