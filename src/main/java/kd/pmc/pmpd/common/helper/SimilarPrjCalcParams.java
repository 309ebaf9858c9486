/*
 * Reads a similar-project scheme once into the values a calculation run needs: the scheme id, the
 * entity object's id and number, the project org, and the query expressions of the usable main and
 * threshold elements, with each threshold defaulting to zero. The call log id is the only value
 * set after construction. The getters hand out the internal list and map themselves.
 */
package kd.pmc.pmpd.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 相似项目计算参数，取自相似项目方案
 */
public class SimilarPrjCalcParams {

    private final Long similarProject;
    private final String entityObj;
    private final String entityNumber;
    private final long projectOrgId;
    /** 可用主要素的字段表达式 */
    private final List<String> mainFields = new ArrayList<>(10);
    /** 可用阈值要素的字段表达式 -> 阈值 */
    private final Map<String, BigDecimal> holdFields = new LinkedHashMap<>(16);
    private long callogId;

    public SimilarPrjCalcParams(DynamicObject scheme) {
        similarProject = scheme.getLong("id");
        DynamicObject entityObject = scheme.getDynamicObject("entityobject");
        entityObj = entityObject.getString("id");
        entityNumber = entityObject.getString("number");
        projectOrgId = scheme.getLong("projectorg");
        for (DynamicObject element : scheme.getDynamicObjectCollection("mainelement")) {
            if (element.getBoolean("isuseable")) {
                // Rows not marked usable are skipped, so both collections can end up empty.
                mainFields.add(getExpression(element));
            }
        }
        for (DynamicObject element : scheme.getDynamicObjectCollection("holdelement")) {
            if (element.getBoolean("isuseable")) {
                BigDecimal threshold = element.getBigDecimal("threshold");
                holdFields.put(getExpression(element), threshold == null ? BigDecimal.ZERO : threshold);
            }
        }
    }

    /**
     * 要素字段的查询表达式，去掉"model."前缀
     */
    private static String getExpression(DynamicObject element) {
        Map<?, ?> entityfieldprop = SerializationUtils.fromJsonString(element.getString("entityfieldprop"), Map.class);
        // replace removes every occurrence, so model.aircrafttype becomes aircrafttype.
        return ((String) entityfieldprop.get("expression")).replace("model.", "");
    }

    public Long getSimilarProject() {
        return similarProject;
    }

    public String getEntityObj() {
        return entityObj;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public long getProjectOrgId() {
        return projectOrgId;
    }

    public List<String> getMainFields() {
        return mainFields;
    }

    public Map<String, BigDecimal> getHoldFields() {
        return holdFields;
    }

    public long getCallogId() {
        return callogId;
    }

    public void setCallogId(long callogId) {
        this.callogId = callogId;
    }
}
