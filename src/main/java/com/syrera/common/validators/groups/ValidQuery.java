package com.syrera.common.validators.groups;

/**
 * 查询操作校验分组
 */
public interface ValidQuery {
}
