// Stand-in for the platform's kd.bos API: the kinds of scheduled job.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
