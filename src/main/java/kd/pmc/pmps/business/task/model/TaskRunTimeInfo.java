/*
 * Carries one similar-project run's fixed identifiers and the data its steps hand on. A check step
 * may raise the stop flag, the prepare step fills the target and candidates, and the compare step
 * reads them and adds matches to the result bill held in detailObject.
 */
package kd.pmc.pmps.business.task.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 相似项目计算的运行时信息，及各步骤之间传递的数据
 */
public class TaskRunTimeInfo {

    private final String taskId;
    private final String entityObjectid;
    /**
     * Id of the target object, matched against each queried row's id.
     */
    private final long entityid;
    /**
     * Keys both the calculation log and the result bill of this run.
     */
    private final long callogid;
    private final long orgid;
    /**
     * Must be set before the compare step runs, since that step writes into it.
     */
    private DynamicObject detailObject;
    private boolean stop;
    /** 目标对象的数据 */
    private DynamicObject targetData;
    /** 候选对象的数据 */
    private List<DynamicObject> candidateDatas;

    public TaskRunTimeInfo(String taskId, String entityObjectid, long entityid, long callogid, long orgid) {
        this.taskId = taskId;
        this.entityObjectid = entityObjectid;
        this.entityid = entityid;
        this.callogid = callogid;
        this.orgid = orgid;
    }

    public long getEntityid() {
        return entityid;
    }

    public long getCallogid() {
        return callogid;
    }

    public DynamicObject getDetailObject() {
        return detailObject;
    }

    public void setDetailObject(DynamicObject detailObject) {
        this.detailObject = detailObject;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public DynamicObject getTargetData() {
        return targetData;
    }

    public void setTargetData(DynamicObject targetData) {
        this.targetData = targetData;
    }

    public List<DynamicObject> getCandidateDatas() {
        return candidateDatas;
    }

    public void setCandidateDatas(List<DynamicObject> candidateDatas) {
        this.candidateDatas = candidateDatas;
    }
}
