/*
 * Runs the comment service. doComment stamps and saves a new comment, asks the message DAO to
 * update that message's comment count and raises a notification. doDeleteCommon deletes a comment
 * and writes a fresh count back to its message. Three paged queries list a message's comments, the
 * comments a user sent and the comments addressed to a user; each builds one JPA Specification
 * from its non-empty filters. The message listing and the received listing also mark unread
 * comments addressed to the current user as read and delete their notifications, so reading
 * changes stored data.
 */
package cn.elnorix.message.comment.service;

import cn.elnorix.common.auth.IUser;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.common.model.AuthtimeValueObject;
import cn.elnorix.common.util.StringUtil;
import cn.elnorix.message.base.service.BaseProcess;
import cn.elnorix.message.comment.dao.CommentDAO;
import cn.elnorix.message.comment.model.Comment;
import cn.elnorix.message.message.dao.MessageDAO;
import cn.elnorix.message.message.model.Message;
import cn.elnorix.message.notification.dao.NotificationDAO;
import cn.elnorix.message.notification.service.NotificationProcess;
import cn.elnorix.message.util.sequence.Sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class CommentProcessBean implements BaseProcess<Comment>,CommentProcess {

    @Autowired
    private CommentDAO commentDAO;

    /**
     * Used to update a message's comment count after a comment is added or removed.
     */
    @Autowired
    private MessageDAO messageDAO;

    /**
     * Used only to delete notifications tied to comments that the current user has now read.
     */
    @Autowired
    private NotificationDAO notificationDAO;


    @Autowired
    private NotificationProcess notificationProcess;


    /**
     * The generic operations from here to doQuery leave storage untouched: doCreate, doUpdate,
     * doView and doQuery return null, and both doRemove overloads do nothing. In this class,
     * comments are created only through doComment and deleted only through doDeleteCommon.
     */
    @Override
    public AuthtimeValueObject doCreate(AuthtimeValueObject vo) throws Exception {
        return null;
    }

    @Override
    public AuthtimeValueObject doUpdate(AuthtimeValueObject vo) throws Exception {
        return null;
    }

    @Override
    public AuthtimeValueObject doView(String pk) throws Exception {
        return null;
    }

    @Override
    public void doRemove(String pk) throws Exception {

    }

    @Override
    public void doRemove(String[] pk) throws Exception {

    }

    @Override
    public DataPackage<Comment> doQuery(ParamsTable params, IUser user) throws Exception {
        return null;
    }

    /**
     * Overwrites the server-owned fields of the incoming comment before saving, so any id, domain,
     * sender, time, read flag or module sent by the client is replaced. voUser and param must be
     * non-null because they are read first; a null vo then returns null without saving anything.
     */
    @Override
    public Comment doComment(ParamsTable param, Comment vo, IUser voUser) throws Exception {
        Comment comment = null;
        try {
            String domainid = voUser.getDomainid();
            String toContent = param.getParameterAsString("toContent");
            if(vo != null){
                vo.setId(Sequence.getSequence());
                vo.setDomainid(domainid);
                vo.setCreateTime(new Date());
                vo.setSender(voUser.getName());
                vo.setSenderId(voUser.getId());
                vo.setToContent(toContent);
                vo.setRead(false);
                vo.setModule(null);
                // save returns the stored instance, and that instance rather than vo is passed to
                // the notification step and returned.
                comment = commentDAO.save(vo);
                messageDAO.updateCommentCount(vo.getMessageId());

                // A notification failure is printed and swallowed, so the comment stays saved, the
                // count update stays done and the caller still gets the comment.
                try{
                    notificationProcess.doCreateCommentNotification(comment,domainid,voUser);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return comment;
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void doDeleteCommon(String commentId,String messageId, String domainid) throws Exception {
        try {
            commentDAO.deleteById(commentId);
            Specification<Comment> specification = new Specification<Comment>() {
                @Override
                public Predicate toPredicate(Root<Comment> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                    List<Predicate> predicates = new ArrayList<Predicate>();
                    // The messageId filter is added only for a non-null, non-empty id; with no
                    // predicates, criteriaBuilder.and() yields a conjunction that is always true.
                    if(messageId != null){
                        if (!messageId.equals(""))
                            predicates.add(criteriaBuilder.equal(root.<String>get("messageId"),messageId));

                    }
                    Predicate[] pre = new Predicate[predicates.size()];
                    criteriaQuery.where(predicates.toArray(pre));
                    return criteriaBuilder.and(predicates.toArray(pre));
                }
            };
            long count = commentDAO.count(specification);
            Message message = messageDAO.findById(messageId).get();
            message.setCommentCount((int)count);
            messageDAO.save(message);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public DataPackage<Comment> queryComments4Message(String messageId, Integer page, Integer lines, IUser user) throws Exception {
        DataPackage<Comment> dp = new DataPackage<>();
        dp.setPageNo(page);
        dp.setLinesPerPage(lines);
        // Callers count pages from 1: page 2 with 10 lines becomes PageRequest index 1, covering
        // rows 11 to 20. PageRequest.of rejects a negative index or a zero size, so page and lines
        // must be at least 1; this call sits outside the try, so such errors are not printed.
        Pageable pageable = PageRequest.of(page - 1,lines);
        try {
            Specification<Comment> specification = new Specification<Comment>() {
                @Override
                public Predicate toPredicate(Root<Comment> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                    List<Predicate> predicates = new ArrayList<Predicate>();
                    if (messageId != null) {
                        if (!messageId.equals(""))
                            predicates.add(criteriaBuilder.equal(root.<String>get("messageId"), messageId));
                    }
                    if (user.getDomainid() != null){
                        if (!user.getDomainid().equals(""))
                            predicates.add(criteriaBuilder.equal(root.<String>get("domainid"), user.getDomainid()));
                    }
                    Predicate[] pre = new Predicate[predicates.size()];
                    criteriaQuery.where(predicates.toArray(pre));
                    return criteriaBuilder.and(predicates.toArray(pre));
                }
            };
            // The same Specification drives both the count and the page, so rowCount covers all
            // matching comments, not just this page.
            long count = commentDAO.count(specification);
            List<Comment> list = commentDAO.findAll(specification,pageable).getContent();
            dp.setRowCount((int)count);
            dp.setDatas(list);
            // Reading has a side effect: unread comments on this page that are addressed to the
            // user are marked read.
            setComment2Read(dp,user);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return dp;
    }

    /**
     * Lists comments the user sent, filtered by sender id, domain and a content substring; for
     * example, content abc becomes the LIKE pattern %abc%. It marks nothing read and has no
     * print-and-rethrow wrapper.
     */
    @Override
    public DataPackage<Comment> queryCommentIReply(String content,int curpage,int pagelines,IUser user) throws Exception {
        DataPackage<Comment> dp = new DataPackage<>();
        dp.setPageNo(curpage);
        dp.setLinesPerPage(pagelines);
        Pageable pageable = PageRequest.of(curpage - 1,pagelines);
        Specification<Comment> specification = new Specification<Comment>() {
            @Override
            public Predicate toPredicate(Root<Comment> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> predicates = new ArrayList<>();
                if(user.getId() != null ){
                    if (!user.getId().equals(""))
                        predicates.add(criteriaBuilder.equal(root.<String>get("senderId"),user.getId()));
                }
                if (user.getDomainid() != null) {
                    if (!user.getDomainid().equals(""))
                        predicates.add(criteriaBuilder.equal(root.<String>get("domainid"), user.getDomainid()));
                }
                if (!StringUtil.isBlank(content)) {
                    predicates.add(criteriaBuilder.like(root.<String>get("content"), "%" + content + "%"));
                }
                Predicate[] pre = new Predicate[predicates.size()];
                criteriaQuery.where(predicates.toArray(pre));
                return criteriaBuilder.and(predicates.toArray(pre));
            }
        };
        List<Comment> list = commentDAO.findAll(specification,pageable).getContent();
        dp.setDatas(list);
        long count = commentDAO.count(specification);
        dp.setRowCount((int)count);
        return dp;
    }

    /**
     * Lists comments addressed to the user through toUserId, with the same domain filter, content
     * filter and paging as the sent list, then marks the unread ones on this page as read.
     */
    @Override
    public DataPackage<Comment> queryCommentIReceive(String content,int curpage,int pagelines,IUser user) throws Exception {
        DataPackage<Comment> dp = new DataPackage<>();
        dp.setPageNo(curpage);
        dp.setLinesPerPage(pagelines);
        Pageable pageable = PageRequest.of(curpage - 1,pagelines);
        try {
            Specification<Comment> specification = new Specification<Comment>() {
                @Override
                public Predicate toPredicate(Root<Comment> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                    List<Predicate> predicates = new ArrayList<>();
                    if (user.getId() != null) {
                        if (!user.getId().equals(""))
                            predicates.add(criteriaBuilder.equal(root.<String>get("toUserId"), user.getId()));
                    }
                    if (user.getDomainid() != null) {
                        if (!user.getDomainid().equals(""))
                            predicates.add(criteriaBuilder.equal(root.<String>get("domainid"), user.getDomainid()));
                    }
                    if (!StringUtil.isBlank(content)) {
                        predicates.add(criteriaBuilder.like(root.<String>get("content"), "%" + content + "%"));
                    }
                    Predicate[] pre = new Predicate[predicates.size()];
                    criteriaQuery.where(predicates.toArray(pre));
                    return criteriaBuilder.and(predicates.toArray(pre));
                }
            };
            List<Comment> list = commentDAO.findAll(specification,pageable).getContent();
            dp.setDatas(list);
            long count = commentDAO.count(specification);
            dp.setRowCount((int)count);
            setComment2Read(dp, user);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return dp;
    }

    /**
     * 将发给当前用户的未读评论标记为已读，并删除对应的通知
     */
    private void setComment2Read(DataPackage<Comment> datas,IUser user) throws Exception {
        // Only the current page is touched, and comments already read or addressed to someone else
        // are left alone. datas.getDatas() must be non-null, and user.getId() must be non-null
        // whenever the page has rows.
        try {
            if(!datas.getDatas().isEmpty()){
                Collection<Comment> comments = datas.getDatas();
                Collection<Comment> data = new ArrayList<Comment>();
                for(Comment comment : comments){
                    if((!comment.isRead()) && user.getId().equals(comment.getToUserId())){
                        // The flag is set on the same objects the DataPackage holds, so the
                        // returned page already shows these comments as read.
                        comment.setRead(true);
                        data.add(comment);
                        // Notifications are removed by passing the comment's id as the message-id
                        // argument, with one delete call per comment.
                        notificationDAO.deleteAllByMessageId(comment.getId());
                    }
                }
                // Writes back only the changed comments in one saveAll call, which receives an
                // empty list when nothing on the page was unread.
                commentDAO.saveAll(data);
            }
        }catch (Exception e){
            throw e;
        }
    }

}
