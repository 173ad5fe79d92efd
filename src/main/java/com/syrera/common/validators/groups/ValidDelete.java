package com.syrera.common.validators.groups;

/**
 * 删除操作校验分组
 */
public interface ValidDelete {
}
