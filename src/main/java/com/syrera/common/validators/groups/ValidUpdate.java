package com.syrera.common.validators.groups;

/**
 * 更新操作校验分组
 * 
 */
public interface ValidUpdate {
}
