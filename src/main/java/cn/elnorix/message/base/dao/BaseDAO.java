/*
 * Declares generic persistence operations on AuthtimeValueObject with string primary keys, plus a
 * bulk update that takes a parameter map and a where-clause string.
 */
package cn.elnorix.message.base.dao;

import cn.elnorix.common.model.AuthtimeValueObject;

import java.util.Map;

public interface BaseDAO {

    AuthtimeValueObject create(AuthtimeValueObject vo) throws Exception;

    void remove(String pk) throws Exception;

    AuthtimeValueObject update(AuthtimeValueObject vo) throws Exception;

    AuthtimeValueObject find(String pk) throws Exception;

    void update(Map<String,Object> params,String putWhere) throws Exception;

}
