/*
 * Adds returnType(), the second type argument the subclass declares, e.g. UserVO in
 * BaseReturnQuery<User, UserVO>.
 */
package io.gitee.hddara.query;

import cn.hutool.core.util.TypeUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class BaseReturnQuery<T, R> extends BaseQuery<T> {
    public Class<R> returnType() {
        return (Class<R>) TypeUtil.getTypeArgument(this.getClass(), 1);
    }
}
