package com.syrera.common.validators;

/**
 * @description 校验工具基类
 *
 */
public abstract class ValidationUtils {

    /**
     * The text shown for a violation message key.
     */
    public abstract String getDetailMessage(String errorCode);
}
