/*
 * Holds one saved test record — id, time, a formatted time string, a type, an upload flag and a
 * data string — with plain getters and setters. Static tables pair program display names with
 * numeric ids.
 */
package cn.talvizo.jxb;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TestingResult {

    public static final String[] PSY_PROGRAM_TYPES_NAMES = new String[] {
        "状态检测", "快速减压", "改善睡眠"
    };

    public static final String[] PSY_PROGRAM_NAME_NAMES = new String[] {
            "状态检测", "心灵瑜伽", "25分钟改善睡眠"
    };

    public static final int[] PSY_PROGRAM_TYPES_IDS = {
            0, 1, 4
    };

    public static Map<String, Integer> programs = new HashMap<>();

    static {
        // Keys come from PSY_PROGRAM_NAME_NAMES, not PSY_PROGRAM_TYPES_NAMES, paired by index, so
        // the three names map to 0, 1 and 4.
        programs.put(PSY_PROGRAM_NAME_NAMES[0], PSY_PROGRAM_TYPES_IDS[0]);
        programs.put(PSY_PROGRAM_NAME_NAMES[1], PSY_PROGRAM_TYPES_IDS[1]);
        programs.put(PSY_PROGRAM_NAME_NAMES[2], PSY_PROGRAM_TYPES_IDS[2]);
    }

    /**
     * Fields are boxed and start null under the no-arg constructor. TestingActivity sets
     * testingTime, testType, isUpload and data, and leaves id and simpleTestingTime null.
     */
    private Long id;
    private Date testingTime;
    private String simpleTestingTime;
    private Integer testType;
    private Boolean isUpload;
    private String data;



    public TestingResult() {
    }

    public TestingResult(Long id) {
        this.id = id;
    }

    public TestingResult(Long id, Date testingTime, String simpleTestingTime, Integer testType, Boolean isUpload, String data) {
        this.id = id;
        this.testingTime = testingTime;
        this.simpleTestingTime = simpleTestingTime;
        this.testType = testType;
        this.isUpload = isUpload;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getTestingTime() {
        return testingTime;
    }

    public void setTestingTime(Date testingTime) {
        this.testingTime = testingTime;
    }

    public String getSimpleTestingTime() {
        return simpleTestingTime;
    }

    public void setSimpleTestingTime(String simpleTestingTime) {
        this.simpleTestingTime = simpleTestingTime;
    }

    public Integer getTestType() {
        return testType;
    }

    public void setTestType(Integer testType) {
        this.testType = testType;
    }

    public Boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
