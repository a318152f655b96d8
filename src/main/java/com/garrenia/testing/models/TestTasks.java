/*
 * A mutable task entry with a text, an id and an optional list of sub-tasks plus a flag saying
 * whether it has any; it has setters only.
 */
package com.garrenia.testing.models;

import java.util.ArrayList;

public class TestTasks {

    private boolean hasSubTask;
    private String task;
    private ArrayList<String> sub_tasks;
    private int task_id;

    public void setHasSubTask(boolean hasSubTask) {
        this.hasSubTask = hasSubTask;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setSub_tasks(ArrayList<String> sub_tasks) {
        this.sub_tasks = sub_tasks;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }
}
