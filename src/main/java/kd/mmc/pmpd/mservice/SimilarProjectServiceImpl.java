/*
 * Finds projects similar to one business object under a similarity scheme and returns their ids.
 * getSimilarProject validates the scheme, the target object and the scheme's enabled main element
 * fields, then hands over to calSimilarProject. That method saves a calculation log and a result
 * bill, dispatches a realtime job for a task id, and runs a check, prepare and match step over a
 * shared TaskRunTimeInfo. Every answer is a map with the keys status, msg and result, built by
 * hasErrorResult on failure or isSuccess on completion.
 */
package kd.mmc.pmpd.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pmpd.mservice.api.ISimilarProjectService;
import kd.pmc.pmpd.common.helper.SimilarPrjCalcParams;
import kd.pmc.pmps.business.task.helper.SimilarTaskHelper;
import kd.pmc.pmps.business.task.helper.SmlarProjRecsHelper;
import kd.pmc.pmps.business.task.model.TaskRunTimeInfo;
import kd.pmc.pmps.business.task.step.AbstractRunnerStep;
import kd.pmc.pmps.business.task.step.impl.CalcDataCheckStep;
import kd.pmc.pmps.business.task.step.impl.PrepareExcuteDataStep;
import kd.pmc.pmps.business.task.step.impl.getSimilarPjExcute;

public class SimilarProjectServiceImpl implements ISimilarProjectService {

    /**
     * Returns a failure map at the first failed check: scheme not found, object not found, both
     * element entries empty, or an enabled main element whose field is blank on the object. Only
     * after all checks pass does it run the calculation.
     */
    @Override
    public Map<String, String> getSimilarProject(Long objId, Long sechmeId) {
        //获取相似项目方案
        DynamicObject sechmeObj = BusinessDataServiceHelper.loadSingle(sechmeId,"pmpd_similarproject");
        if(Objects.isNull(sechmeObj)){
            return hasErrorResult(ResManager.loadKDString("找不到相似项目方案。",
                    "SimilarProjectServiceImpl_0", "mmc-pmpd-mservice", new Object[0]));
        }
        //目标对象
        DynamicObject entityobject = sechmeObj.getDynamicObject("entityobject");
        // The entity to load objId from comes from the scheme's entityobject, so the same id is
        // read from whichever entity the scheme targets.
        DynamicObject sourObj = BusinessDataServiceHelper.loadSingle(objId, entityobject.getString("number"));
        if(Objects.isNull(sourObj)){
            return hasErrorResult(ResManager.loadKDString("找不到数据对象。",
                    "SimilarProjectServiceImpl_1", "mmc-pmpd-mservice", new Object[0]));
        }
        DynamicObjectCollection mainelements = sechmeObj.getDynamicObjectCollection("mainelement");
        DynamicObjectCollection holdelement = sechmeObj.getDynamicObjectCollection("holdelement");
        // A scheme passes when at least one of the main element and threshold element entries has
        // rows.
        if(mainelements.isEmpty() && holdelement.isEmpty()){
            return hasErrorResult(ResManager.loadKDString("相似项目方案,主要素与阈值要素分录必须维护一个。",
                    "SimilarProjectServiceImpl_2", "mmc-pmpd-mservice", new Object[0]));
        }
        //检查维度字段设置
        for (DynamicObject e : mainelements) {
            // Only enabled main elements are checked here; threshold elements are not checked at
            // all.
            if(e.getBoolean("isuseable")) {
                HashMap entityfieldprop = (HashMap) SerializationUtils.fromJsonString(e.getString("entityfieldprop"), Map.class);
                String exp = (String) entityfieldprop.get("expression");
                // Every "model." is stripped, so "model.billno" becomes "billno", which serves
                // both as the select field and as the column read from the row.
                exp = exp.replace("model.","");
                DynamicObjectCollection dycolls = QueryServiceHelper.query(entityobject.getString("number"), exp,new QFilter("id","=",objId).toArray());
                // The check fails when the query returns no rows for objId or the field's value is blank.
                if(dycolls.isEmpty() || StringUtils.isBlank(dycolls.get(0).getString(exp))){
                    String msg = String.format(ResManager.loadKDString("数据对象中字段【%s】的值为空，请维护字段值或调整相似项目方案。",
                            "SimilarProjectServiceImpl_3", "mmc-pmpd-mservice", new Object[0]), e.getString("entityfield"));
                    return hasErrorResult(msg);
                }
            }
        }
        return calSimilarProject(sourObj, sechmeObj);
    }

    /**
     * 开始计算相似项目方案
     */
    private Map<String, String> calSimilarProject(DynamicObject sourObj, DynamicObject sechmeDynamicObject) {
        // 构建计算参数
        SimilarPrjCalcParams param = new SimilarPrjCalcParams(sechmeDynamicObject);
        // Order matters here: addLog stores the new log id in param, and getRunTimeInfo then
        // copies that id into the task context.
        long billid = sourObj.getLong("id");
        // 增加执行日志
        addLog(param, sourObj);

        // 初始化taskRunTimeInfo
        TaskRunTimeInfo ctx = getRunTimeInfo(param, billid);

        // 增加单据计算详情
        DynamicObject detailObject = SmlarProjRecsHelper.getDetailObject(ctx);
        // The same detail instance stays on ctx during the steps and is read at the end by
        // isSuccess to build the result.
        ctx.setDetailObject(detailObject);

        // 标记为进行中
        SimilarTaskHelper.hasBeginning(ctx);

        // 执行流程
        List<AbstractRunnerStep> steps = new ArrayList<>(8);

        steps.add(new CalcDataCheckStep(ctx, param));

        // 匹配出相应数据
        steps.add(new PrepareExcuteDataStep(ctx, param));

        // 找相应项目
        getSimilarPjExcute getSimilarPjStep = new getSimilarPjExcute(ctx, param);
        steps.add(getSimilarPjStep);

        // 逻辑运转
        for (int i = 0; i < steps.size(); ++i) {
            AbstractRunnerStep step = steps.get(i);
            step.execute();
            // 检查当前是否处于停止计算的状态，返回
            if (ctx.isStop()) {
                break;
            }
        }

        // 总执行流程完成之后，更改主表执行状态
        SimilarTaskHelper.hasComplete(ctx);

        //返回结果集合
        return isSuccess(detailObject);
    }

    /**
     * 返回结果
     */
    private Map<String, String> isSuccess(DynamicObject detailObject) {
        // The status is "success" whether or not a step set the stop flag. The result is a JSON
        // array of the project ids in the detail's smlarproject entries, for example entries for
        // projects 101 and 205 give "[101,205]".
        HashMap<String, String> resultMap = Maps.newHashMap();
        resultMap.put("status","success");
        resultMap.put("msg",ResManager.loadKDString("计算完成。",
            "SimilarProjectServiceImpl_4", "mmc-pmpd-mservice", new Object[0]));
        DynamicObjectCollection smlarprojects = detailObject.getDynamicObjectCollection("smlarproject");
        List projects = Lists.newArrayList();
        for (DynamicObject entry : smlarprojects) {
            Long projectId = entry.getLong("project");
            projects.add(projectId);
        }
        resultMap.put("result", SerializationUtils.toJsonString(projects));
        return resultMap;
    }

    /**
     * 添加日志
     */
    private void addLog(SimilarPrjCalcParams param,DynamicObject sourObj) {
        // 增加一个日志
        DynamicObject caculateLog = createNewLog(param);
        // A null primary key becomes 0. callogId must be set before createNewSmlPjList, which
        // copies it into the result bill's calclog field.
        param.setCallogId(caculateLog.getPkValue() == null ? 0 : Long.parseLong(caculateLog.getPkValue().toString()));
        DynamicObjectCollection caculateLogEntrys = caculateLog.getDynamicObjectCollection("entry");
        caculateLogEntrys.clear();

        //获取标识字段
        boolean isbill = sourObj.getDynamicObjectType().getProperties().stream().anyMatch(p -> StringUtils.equals(p.getName(), "billno"));
        String number = "";
        if(isbill){
            number = sourObj.getString("billno");
        }else{
            number = sourObj.getString("number");
        }

        DynamicObject projRecsList = createNewSmlPjList(param,sourObj.getLong("id"),number);

        DynamicObject logEntry = caculateLogEntrys.addNew();
        logEntry.set("entityid", sourObj.getLong("id"));
        logEntry.set("billno", number);//单据编号
        // The log entry links to the result bill by its billno and id, so the bill is built before
        // the entry is filled.
        logEntry.set("calresult", projRecsList.getString("billno"));//计算结果
        logEntry.set("calresultid", projRecsList.getLong("id"));
        projRecsList.set("taskid", "");
        logEntry.set("taskid", "");
        // The log and the result bill are saved in two separate calls, log first.
        SaveServiceHelper.save(new DynamicObject[]{caculateLog});
        SaveServiceHelper.save(new DynamicObject[]{projRecsList});
    }

    /**
     * 创建计算结果单
     * @param number 单据编号
     */
    private DynamicObject createNewSmlPjList(SimilarPrjCalcParams calcParams,Long billId,String number) {
        ORM orm = ORM.create();
        DynamicObject projRecsList = orm.newDynamicObject("pmpd_smlarprojrecs");
        Long logId = orm.genLongId("pmpd_smlarprojrecs");
        // The code-rule number is requested for the project organization id as a string.
        String projListNumber = CodeRuleServiceHelper.getNumber("pmpd_smlarprojrecs", projRecsList,String.valueOf(calcParams.getProjectOrgId()));
        projRecsList.set("id",logId);
        projRecsList.set("billno",projListNumber);
        projRecsList.set("billstatus","A");
        projRecsList.set("entityobject",calcParams.getEntityObj());//目标对象
        projRecsList.set("entityno",number);
        projRecsList.set("entityid",billId);
        projRecsList.set("sourcetype","A");
        projRecsList.set("projectorg", calcParams.getProjectOrgId());
        projRecsList.set("org",calcParams.getProjectOrgId());
        projRecsList.set("creator", RequestContext.get().getCurrUserId());
        projRecsList.set("createtime", System.currentTimeMillis());
        projRecsList.set("calclog", calcParams.getCallogId());
        projRecsList.set("similarprojct", calcParams.getSimilarProject());//相似方案
        return projRecsList;
    }

    /**
     * The failure map carries the same three keys as the success map, with an empty result, so
     * callers can read either the same way.
     */
    private Map<String, String> hasErrorResult(String msg) {
        HashMap<String, String> resultMap = Maps.newHashMap();
        resultMap.put("status","failure");
        resultMap.put("msg",msg);
        resultMap.put("result","");
        return resultMap;
    }

    /**
     * 新建计算日志
     */
    private DynamicObject createNewLog(SimilarPrjCalcParams calcParams) {
        ORM orm = ORM.create();
        long currentTimeMillis = System.currentTimeMillis();
        long currentUserid = RequestContext.get().getCurrUserId();
        DynamicObject caculateLog = orm.newDynamicObject("pmpd_calcsimilar_log");
        Long logId = orm.genLongId("pmpd_calcsimilar_log");
        String number = CodeRuleServiceHelper.getNumber("pmpd_calcsimilar_log", caculateLog, String.valueOf(calcParams.getProjectOrgId()));
        // When the code rule yields no number, a generated string id is used so the log still gets
        // a number.
        if (StringUtils.isEmpty(number)) {
            number = ID.genStringId();
        }
        caculateLog.set("id",logId);
        caculateLog.set("number",number);
        caculateLog.set("createtime",currentTimeMillis);
        caculateLog.set("similarprojct",calcParams.getSimilarProject());
        caculateLog.set("entityobject",calcParams.getEntityObj());//目标对象
        caculateLog.set("calstatus","A");//初始
        caculateLog.set("creator", currentUserid);
        caculateLog.set("projectorg", calcParams.getProjectOrgId());
        caculateLog.set("createorg", calcParams.getProjectOrgId());
        caculateLog.set("starttime",currentTimeMillis);
        caculateLog.set("status","A");
        caculateLog.set("enable","1");
        return caculateLog;
    }

    private TaskRunTimeInfo getRunTimeInfo(SimilarPrjCalcParams param, Long billId) {
        //目标对象
        String entityObjectid = param.getEntityObj();
        //目标对象id
        long entityid = billId;
        //日志id
        long callogid = param.getCallogId();
        //项目组织
        long orgid = param.getProjectOrgId();

        // 简单任务调度
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("pmpd");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName("Pmpd SimilarProject Schedule");
        // Each call dispatches a new realtime job under a random UUID, and the task id returned by
        // dispatch is carried in the runtime info with the entity, bill id, log id and
        // organization.
        String objId = UUID.randomUUID().toString();
        jobInfo.setId(objId);
        String taskId = JobClient.dispatch(jobInfo);
        return new TaskRunTimeInfo(taskId, entityObjectid, entityid, callogid, orgid);
    }
}
