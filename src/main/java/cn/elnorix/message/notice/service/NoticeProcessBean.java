/*
 * Implements notice queries and updates on top of NotificationDAO. A JPA Specification built from
 * the optional filters drives a paged, newest-first search, and the result is copied into a
 * DataPackage. Read flags and deletions go straight through the repository.
 */
package cn.elnorix.message.notice.service;

import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.util.SpringApplicationContextUtil;
import cn.elnorix.common.util.StringUtil;
import cn.elnorix.message.notice.model.Notice;
import cn.elnorix.message.notification.dao.NotificationDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

/**
 * 由调用方new出，仓库从Spring容器中取得
 */
public class NoticeProcessBean implements NoticeProcess {

    /**
     * Fetched when the object is constructed, so an instance can only be created after
     * SpringApplicationContextUtil has received the context.
     */
    private final NotificationDAO notificationDAO = SpringApplicationContextUtil.getBean(NotificationDAO.class);

    @Override
    public DataPackage<Notice> queryNoticeByCondition(String summary, Boolean read, List<String> subjectTypes, int pageNo, int linesPerPage, String userId) throws Exception {
        Specification<Notice> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            // The user filter is always applied; the other filters are added only when given, and
            // all of them are combined with AND.
            predicates.add(criteriaBuilder.equal(root.get("toUserId"), userId));
            if (!StringUtil.isBlank(summary)) {
                // Substring match: summary "plan" becomes the pattern %plan%.
                predicates.add(criteriaBuilder.like(root.get("summary"), "%" + summary + "%"));
            }
            if (read != null) {
                predicates.add(criteriaBuilder.equal(root.get("read"), read));
            }
            if (subjectTypes != null && !subjectTypes.isEmpty()) {
                predicates.add(root.get("subjectType").in(subjectTypes));
            }
            return criteriaBuilder.and(predicates.toArray(new Predicate[0]));
        };
        // pageNo is 1-based and converted to Spring's 0-based index, so pageNo 2 with linesPerPage
        // 10 reads rows 11 to 20. A pageNo or linesPerPage below 1 makes PageRequest throw.
        Page<Notice> page = notificationDAO.findAll(specification, PageRequest.of(pageNo - 1, linesPerPage, Sort.by(Sort.Direction.DESC, "createTime")));
        DataPackage<Notice> data = new DataPackage<>();
        data.setPageNo(pageNo);
        data.setLinesPerPage(linesPerPage);
        data.setRowCount((int) page.getTotalElements());
        data.setDatas(page.getContent());
        return data;
    }

    @Override
    public void setNotice2Read(String id) throws Exception {
        // An unknown id makes Optional.get throw NoSuchElementException.
        Notice notice = notificationDAO.findById(id).get();
        notice.setRead(true);
        notificationDAO.save(notice);
    }

    @Override
    public void markAllAsRead(String userId) throws Exception {
        notificationDAO.markAllAsRead(userId);
    }

    @Override
    public void doRemove(String[] ids) throws Exception {
        // Ids that match no notice are ignored; only the notices that are found get deleted.
        notificationDAO.deleteAll(notificationDAO.findAllById(Arrays.asList(ids)));
    }
}
