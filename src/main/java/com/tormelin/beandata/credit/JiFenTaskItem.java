/*
 * hasFinished and hasGetReward are separate flags, so a task can be finished but not yet rewarded;
 * progress is free text.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * A credit task (3503).
 */
public class JiFenTaskItem implements Serializable {
    public int id;
    public String name;
    public String imgUrl;
    public String description;
    public String progress;
    public String link;
    public boolean hasFinished;
    public boolean hasGetReward;
}
