// Stand-in for the platform's kd.bos API: dispatching a job gives a new task id; nothing runs.
package kd.bos.schedule.executor;

import kd.bos.id.ID;
import kd.bos.schedule.api.JobInfo;

public class JobClient {
    public static String dispatch(JobInfo jobInfo) {
        return ID.genStringId();
    }
}
