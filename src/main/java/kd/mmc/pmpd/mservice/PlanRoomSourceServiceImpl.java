/*
 * Checks whether the printer in the current user's saved print setting for an entity is available
 * to the plan rooms of every requested project. Both methods get the per-project printer lists
 * from PlanRoomHelper.getPorjectPlanRoomPrinter. The matching method then answers with an
 * isSuccessful flag and, on failure, a localized errormessage.
 */
package kd.mmc.pmpd.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.mmc.pmpd.mservice.api.PlanRoomSourceService;
import kd.pmc.pmps.business.standplan.PlanRoomHelper;

public class PlanRoomSourceServiceImpl implements PlanRoomSourceService {

	@Override
	public Map<Long, List<Long>> getPlanRoomPrinter(Set<Long> projectid, String entitynumber) {
		return PlanRoomHelper.getPorjectPlanRoomPrinter(projectid, entitynumber);
	}


	@Override
	public Map<String, Object> marryPlanRoomPrinterToTempLate(Set<Long> projectid, String entitynumber) {
		// 获取各项目计划室的打印机
		Map<Long, List<Long>> printerMap = PlanRoomHelper.getPorjectPlanRoomPrinter(projectid, entitynumber);

		// 读取设置的打印机信息
		Long currentUserId = RequestContext.get().getCurrUserId();
		// The setting is stored per entity, so entitynumber "abc" reads the user setting
		// "abc_printsetting".
		String key = entitynumber + "_printsetting";

		// 打印设置
		String settingData = UserConfigServiceHelper.getSetting(currentUserId, key);
		// Without a saved setting there is no printer id, so no printer matches.
		Map<String, Object> jsonData = StringUtils.isBlank(settingData) ? new HashMap<String, Object>() : SerializationUtils.fromJsonString(settingData, Map.class);

		Object printerId = jsonData.get("printerid");

		// 所有计划室共有的打印机
		List<Long> preList = new ArrayList<Long>();

		Map<String,Object> result= new HashMap<String,Object>();

		String message="";
		boolean isFirst=true;

		if(printerMap!=null) {
			// Intersects the printer lists of all projects. The first list seeds preList and each
			// later list trims it with retainAll, so [1,2,3] and [2,3,4] leave [2,3].
			for (List<Long> res : printerMap.values()) {
				if(isFirst) {
					preList=res;
					isFirst=false;
					continue;
				}

				preList.retainAll(res);
			}

			// 打印机存在在计划室，就代表是成功的
			if (preList.contains(printerId)) {
				result.put("isSuccessful", true);
			}else{
				result.put("isSuccessful", false);
				message = ResManager.loadKDString("没有匹配到合适的打印机", "PlanRoomSourceService_1", "mmc-pmpd-common", new Object[] {});
				result.put("errormessage", message);
			}

		}
		else {
			// A null printer map fails with the same message as a missing match.
			result.put("isSuccessful", false);
			message = ResManager.loadKDString("没有匹配到合适的打印机", "PlanRoomSourceService_1", "mmc-pmpd-common", new Object[] {});
			result.put("errormessage", message);
		}


		return result;
	}
}
