/*
 * Carries a second Serializable copy of a test, sent by the test screen to the recording service
 * as the "MyConstant" extra. Its fields are private and have no accessors, so it is only passed
 * along whole. The shorter constructor delegates to the full one, supplying null for packageName.
 */
package com.garrenia.testing.models;

import java.io.Serializable;

/**
 * The test as the recording service takes it: a web test names its url, a native app test the
 * package name of the app under test too.
 */
public class MyConstant implements Serializable {

    private int id;
    private int recording_timeout_minutes;
    /**
     * Named tasks here but task in AvailableTestConstant; values are copied between the two
     * classes by name, not by position.
     */
    private String tasks;
    private String surveyQuestions;
    private String special_qulification;
    private String scenario;
    /**
     * Null whenever the shorter constructor is used.
     */
    private String packageName;
    private String url;
    private String susQuestion;
    private boolean seq_taskRate;
    private boolean task_complete;
    private boolean do_impression_test;
    private String uxcrowdSurvey;
    private boolean is_kind_partial_site;
    private String is_kind_partial_site_text;
    private String title_with_id;
    private String native_app_test;
    private String npsQuestion;
    private String technicalQualification;

    public MyConstant(int id, int recording_timeout_minutes, String tasks, String surveyQuestions,
                      String special_qulification, String scenario, String url, String susQuestion,
                      boolean seq_taskRate, boolean task_complete, boolean do_impression_test, String uxcrowdSurvey,
                      boolean is_kind_partial_site, String is_kind_partial_site_text, String title_with_id, String native_app_test,
                      String npsQuestion, String technicalQualification) {
        // Inserts null for packageName between scenario and url; every other argument keeps its
        // position.
        this(id, recording_timeout_minutes, tasks, surveyQuestions, special_qulification, scenario,
                null, url, susQuestion, seq_taskRate, task_complete, do_impression_test,
                uxcrowdSurvey, is_kind_partial_site, is_kind_partial_site_text, title_with_id, native_app_test, npsQuestion,
                technicalQualification);
    }

    /**
     * The field order differs from AvailableTestConstant's: tasks, surveyQuestions,
     * special_qulification and scenario come before url, and the booleans sit in the middle. A
     * caller filling this from an AvailableTestConstant must therefore map each argument by
     * meaning; copying the other list in order would put values in the wrong fields. Same-typed
     * neighbours such as url and susQuestion would swap silently.
     */
    public MyConstant(int id, int recording_timeout_minutes, String tasks, String surveyQuestions,
                      String special_qulification, String scenario, String packageName, String url,
                      String susQuestion, boolean seq_taskRate, boolean task_complete, boolean do_impression_test,
                      String uxcrowdSurvey, boolean is_kind_partial_site, String is_kind_partial_site_text, String title_with_id,
                      String native_app_test, String npsQuestion, String technicalQualification) {
        this.id = id;
        this.recording_timeout_minutes = recording_timeout_minutes;
        this.tasks = tasks;
        this.surveyQuestions = surveyQuestions;
        this.special_qulification = special_qulification;
        this.scenario = scenario;
        this.packageName = packageName;
        this.url = url;
        this.susQuestion = susQuestion;
        this.seq_taskRate = seq_taskRate;
        this.task_complete = task_complete;
        this.do_impression_test = do_impression_test;
        this.uxcrowdSurvey = uxcrowdSurvey;
        this.is_kind_partial_site = is_kind_partial_site;
        this.is_kind_partial_site_text = is_kind_partial_site_text;
        this.title_with_id = title_with_id;
        this.native_app_test = native_app_test;
        this.npsQuestion = npsQuestion;
        this.technicalQualification = technicalQualification;
    }
}
