package cn.elnorix.runtime.message.service;

import java.util.Map;

/**
 * 消息的运行服务类
 *
 */
public interface MessageRunTimeService {
    /**
     *
     * 返回通知
     * 
     * 
     * @param userId
     * @param pageNo
     * @param linesPerPage
     * @return
     * @throws Exception
     */
	Map<String, Object> getNotices(String userId, Integer pageNo, Integer linesPerPage) throws Exception;

    /**
     * 标记为已读
     * 
     * @param id
     * @throws Exception
     */
    void set2Read(String id) throws Exception;

    /**
     * 标记用户的全部通知为已读
     * 
     * @param userId
     * @throws Exception
     */
    void setAll2Read(String userId) throws Exception;

    /**
     * 删除通知
     * 
     * @param ids
     * @throws Exception
     */
    void delete(String[] ids) throws Exception;
}
