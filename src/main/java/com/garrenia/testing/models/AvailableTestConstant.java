/*
 * Carries one test's settings to the test screen, install screen and recording service as the
 * Serializable extra "availableTestConstant". Every field is set once by the positional
 * constructor and only read through getters, so an instance does not change after it is built.
 * Because it is serialized whole into intents, adding a field that is not Serializable would make
 * putting it in an extra fail at runtime.
 */
package com.garrenia.testing.models;

import java.io.Serializable;

/**
 * A test that the tester may take, as the dashboard hands it to the test details screen.
 */
public class AvailableTestConstant implements Serializable {

    /**
     * The test screen saves this as a string preference on open; in the tests, id 7 is stored as
     * "7".
     */
    private int id;
    private int recording_timeout_minutes;
    private int pos;
    private String specialQalification;
    private String technicalQualification;
    /**
     * In the tests, "app" makes the start button go to the install screen. "web" opens the url in
     * a browser unless native_app_url is non-empty.
     */
    private String interface_type;
    /**
     * Used as the text of the recording service's ongoing notification.
     */
    private String title;
    /**
     * Written to the recording service's log when recording starts.
     */
    private String title_with_id;
    private String url;
    private String scenario;
    /**
     * A JSON array of task objects, turned into task entries by the test screen's
     * makeTaskFromJson.
     */
    private String task;
    private String surveyQuestions;
    private String susQuestion;
    private String ux_crowd_questions;
    private boolean seq_taskRate;
    private boolean completeTask;
    private boolean do_impression_test;
    private boolean is_kind_partial_site;
    private String is_kind_partial_site_text;
    private String npsQuestion;
    /**
     * When non-empty, for example a market details link in the tests, it sends even a "web" test
     * to the install screen.
     */
    private String native_app_url;
    private String recorder_orientation;

    /**
     * Takes twenty-two arguments in field order. Runs of adjacent Strings and booleans share a
     * type, so two swapped values still compile and only show up as wrong data at runtime. The
     * tests build instances positionally too, so a change to this order must be made in every
     * caller.
     */
    public AvailableTestConstant(int id, int recording_timeout_minutes, int pos, String specialQalification,
                                 String technicalQualification, String interface_type, String title, String title_with_id,
                                 String url, String scenario, String task, String surveyQuestions,
                                 String susQuestion, String ux_crowd_questions, boolean seq_taskRate, boolean completeTask,
                                 boolean do_impression_test, boolean is_kind_partial_site, String is_kind_partial_site_text, String npsQuestion,
                                 String native_app_url, String recorder_orientation) {
        this.id = id;
        this.recording_timeout_minutes = recording_timeout_minutes;
        this.pos = pos;
        this.specialQalification = specialQalification;
        this.technicalQualification = technicalQualification;
        this.interface_type = interface_type;
        this.title = title;
        this.title_with_id = title_with_id;
        this.url = url;
        this.scenario = scenario;
        this.task = task;
        this.surveyQuestions = surveyQuestions;
        this.susQuestion = susQuestion;
        this.ux_crowd_questions = ux_crowd_questions;
        this.seq_taskRate = seq_taskRate;
        this.completeTask = completeTask;
        this.do_impression_test = do_impression_test;
        this.is_kind_partial_site = is_kind_partial_site;
        this.is_kind_partial_site_text = is_kind_partial_site_text;
        this.npsQuestion = npsQuestion;
        this.native_app_url = native_app_url;
        this.recorder_orientation = recorder_orientation;
    }

    /**
     * Getters return the stored references as they are; string fields may be empty or null,
     * whatever the caller passed in.
     */
    public int getId() {
        return id;
    }

    public int getRecording_timeout_minutes() {
        return recording_timeout_minutes;
    }

    public int getPos() {
        return pos;
    }

    public String getSpecialQalification() {
        return specialQalification;
    }

    public String getTechnicalQualification() {
        return technicalQualification;
    }

    public String getInterface_type() {
        return interface_type;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_with_id() {
        return title_with_id;
    }

    public String getUrl() {
        return url;
    }

    public String getScenario() {
        return scenario;
    }

    public String getTask() {
        return task;
    }

    public String getSurveyQuestions() {
        return surveyQuestions;
    }

    public String getSusQuestion() {
        return susQuestion;
    }

    public String getUx_crowd_questions() {
        return ux_crowd_questions;
    }

    public boolean getSeq_taskRate() {
        return seq_taskRate;
    }

    public boolean getCompleteTask() {
        return completeTask;
    }

    public boolean getDo_impression_test() {
        return do_impression_test;
    }

    public boolean isIs_kind_partial_site() {
        return is_kind_partial_site;
    }

    public String getIs_kind_partial_site_text() {
        return is_kind_partial_site_text;
    }

    public String getNpsQuestion() {
        return npsQuestion;
    }

    public String getNative_app_url() {
        return native_app_url;
    }

    public String getRecorder_orientation() {
        return recorder_orientation;
    }
}
