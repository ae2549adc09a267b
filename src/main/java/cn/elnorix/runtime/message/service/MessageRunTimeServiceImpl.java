/*
 * Serves notices for the runtime controller by delegating to a NoticeProcessBean created fresh in
 * each method, so nothing is shared between calls. getNotices normalises paging, queries one page
 * for the user, and flattens each Notice into a plain map, parsing its linkParams text into a JSON
 * object. It then adds the paging figures reported by the query result.
 */
package cn.elnorix.runtime.message.service;

import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.util.StringUtil;
import cn.elnorix.message.notice.model.Notice;
import cn.elnorix.message.notice.service.NoticeProcess;
import cn.elnorix.message.notice.service.NoticeProcessBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

/**
 * 消息的运行服务类实现
 */
@Service
public class MessageRunTimeServiceImpl implements MessageRunTimeService {

	@Override
	public Map<String, Object> getNotices(String userId, Integer pageNo, Integer linesPerPage) throws Exception {
		// A null, zero or negative page falls back to the first page.
		if (pageNo == null || pageNo <= 0) {
			pageNo = 1;
		}
		if (linesPerPage == null || linesPerPage <= 0) {
			// The fallback of 30 rows is only reached when the caller passes null, zero or a
			// negative size.
			linesPerPage = 30;
		}
		NoticeProcess process = new NoticeProcessBean();
		// Only paging and the user id vary; the other query conditions are passed empty.
		DataPackage<Notice> data = process.queryNoticeByCondition("", null, Collections.EMPTY_LIST, pageNo, linesPerPage, userId);

		Map<String, Object> result = new HashMap<String, Object>();
		List<Object> datasList = new ArrayList<Object>();
		Iterator<Notice> iterator = data.datas.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			Notice notice = iterator.next();
			map.put("id", notice.getId());
			map.put("domainid", notice.getDomainid());
			map.put("createTime", notice.getCreateTime());
			map.put("lazyLoad", notice.isLazyLoad());

			String linkParams = notice.getLinkParams();
			JSONObject linkParamsJson = null;
			// A blank linkParams leaves the key present with a null value; non-blank text must be
			// a JSON object, otherwise fromObject throws and the whole page fails.
			if (!StringUtil.isBlank(linkParams)) {
				linkParamsJson = JSONObject.fromObject(linkParams);
			}

			map.put("linkParams", linkParamsJson);

			map.put("module", notice.getModule());
			map.put("read", notice.isRead());
			map.put("subjectType", notice.getSubjectType());
			map.put("summary", notice.getSummary());
			map.put("toUserId", notice.getToUserId());
			map.put("version", notice.getVersion());
			datasList.add(map);
		}

		// The paging fields are read back from the query result, not from the normalised
		// arguments.
		result.put("datas", datasList);
		result.put("linesPerPage", data.getLinesPerPage());
		result.put("pageCount", data.getPageCount());
		result.put("pageNo", data.getPageNo());
		result.put("rowCount", data.getRowCount());

		return result;
	}

	@Override
	public void set2Read(String id) throws Exception {
		NoticeProcess process = new NoticeProcessBean();
		process.setNotice2Read(id);
	}

	@Override
	public void setAll2Read(String userId) throws Exception {
		NoticeProcess process = new NoticeProcessBean();
		process.markAllAsRead(userId);
	}

	@Override
	public void delete(String[] ids) throws Exception {
		NoticeProcess process = new NoticeProcessBean();
		process.doRemove(ids);
	}
}
