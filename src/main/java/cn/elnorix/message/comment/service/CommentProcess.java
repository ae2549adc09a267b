package cn.elnorix.message.comment.service;

import cn.elnorix.common.auth.IUser;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.message.base.service.BaseProcess;
import cn.elnorix.message.comment.model.Comment;

public interface CommentProcess extends BaseProcess<Comment> {

    /**
     * 评论
     * @param param
     * @param comment
     * @param voUser
     * @return
     * @throws Exception
     */
    public Comment doComment(ParamsTable param, Comment comment, IUser voUser) throws Exception;

    public DataPackage<Comment> queryCommentIReply(String content, int curpage, int pagelines, IUser user) throws Exception;

    public DataPackage<Comment> queryCommentIReceive(String content, int curpage, int pagelines, IUser user) throws Exception;

    /**
     * 删除评论或回复
     * @param commentId 评论编号
     * @param messageId 留言编号
     * @param domainid 域编号
     * @throws Exception
     */
    public void doDeleteCommon(String commentId,String messageId, String domainid) throws Exception;


    /**
     * 查询留言的评论
     * @param messageId 留言编号
     * @param page 页码。第几页
     * @param lines 每页行数
     * @param user 用户
     * @return
     */
    public DataPackage<Comment> queryComments4Message(String messageId, Integer page, Integer lines, IUser user) throws Exception;

}
