package com.syrera.common.validators.groups;

/**
 * 添加操作校验分组
 */
public interface ValidAdd {
}
