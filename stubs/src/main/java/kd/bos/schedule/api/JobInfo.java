// Stand-in for the platform's kd.bos API: a job to schedule. No scheduler runs here.
package kd.bos.schedule.api;

public class JobInfo {
    private String appId;
    private JobType jobType;
    private long runByUserId;
    private String name;
    private String id;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
