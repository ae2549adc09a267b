/*
 * Service contract for a user's notices: filtered paging, marking one or all of them read, and
 * deleting by ids.
 */
package cn.elnorix.message.notice.service;

import cn.elnorix.common.data.DataPackage;
import cn.elnorix.message.notice.model.Notice;

import java.util.List;

public interface NoticeProcess {

    /**
     * 按条件分页查询用户的通知，按时间倒序；summary、read、subjectTypes为空时不作条件
     */
    DataPackage<Notice> queryNoticeByCondition(String summary, Boolean read, List<String> subjectTypes, int pageNo, int linesPerPage, String userId) throws Exception;

    void setNotice2Read(String id) throws Exception;

    /**
     * Marks every notice whose toUserId matches as read, whatever its current state.
     */
    void markAllAsRead(String userId) throws Exception;

    void doRemove(String[] ids) throws Exception;
}
