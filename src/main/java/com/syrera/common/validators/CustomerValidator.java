package com.syrera.common.validators;

/**
 * @description 自定义校验器
 *
 */
public interface CustomerValidator {
}
