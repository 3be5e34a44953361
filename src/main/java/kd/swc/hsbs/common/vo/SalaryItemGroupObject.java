/*
 * Carries one salary slip view group between the parent form and MoveGroupEdit, which rebuilds a
 * list of these from JSON and hands the chosen one back whole.
 */
package kd.swc.hsbs.common.vo;

import java.io.Serializable;

/**
 * A group of a salary slip view, as the move dialog gets it.
 */
public class SalaryItemGroupObject implements Serializable {
    /**
     * All numeric fields are primitives, so a group passed without them reads 0.
     */
    private int seq;
    private String groupName;
    private String groupDisplayName;
    private long salaryItemType;
    private long struinstag;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDisplayName() {
        return groupDisplayName;
    }

    public void setGroupDisplayName(String groupDisplayName) {
        this.groupDisplayName = groupDisplayName;
    }

    public long getSalaryItemType() {
        return salaryItemType;
    }

    public void setSalaryItemType(long salaryItemType) {
        this.salaryItemType = salaryItemType;
    }

    public long getStruinstag() {
        return struinstag;
    }

    public void setStruinstag(long struinstag) {
        this.struinstag = struinstag;
    }

    @Override
    public String toString() {
        // Gives the sequence and display name joined by a space, e.g. seq 2 with display name
        // Bonus yields 2 Bonus.
        return seq + " " + groupDisplayName;
    }
}
