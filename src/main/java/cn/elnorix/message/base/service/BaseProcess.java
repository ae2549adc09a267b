/*
 * Declares the generic service contract for one entity type E: create, update, view and remove by
 * primary key, a batch remove over an array of keys, and a query that returns a DataPackage page
 * of E for given parameters and user.
 */
package cn.elnorix.message.base.service;

import cn.elnorix.common.auth.IUser;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.common.model.AuthtimeValueObject;

public interface BaseProcess<E> {

    /**
     * 创建
     * @param vo
     * @return
     * @throws Exception
     */
    public AuthtimeValueObject doCreate(AuthtimeValueObject vo) throws Exception;

    /**
     * 更新
     * @param vo
     * @return
     * @throws Exception
     */
    public AuthtimeValueObject doUpdate(AuthtimeValueObject vo) throws Exception;

    public AuthtimeValueObject doView(String pk) throws Exception;

    public void doRemove(String pk) throws Exception;

    public void doRemove(String[] pk) throws Exception;

    public DataPackage<E> doQuery(ParamsTable params, IUser user) throws Exception;

}
