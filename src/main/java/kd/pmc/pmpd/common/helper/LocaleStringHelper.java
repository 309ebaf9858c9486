/*
 * Returns an entity's display name as given by its metadata entity type.
 */
package kd.pmc.pmpd.common.helper;

import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 多语言文本
 */
public class LocaleStringHelper {

    /**
     * 实体的显示名称
     */
    public static String getEntityDisplayName(String entityNumber) {
        return MetadataServiceHelper.getDataEntityType(entityNumber).getDisplayName();
    }
}
