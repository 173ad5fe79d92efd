/*
 * A plain holder: hasErrors starts false and errorMsg null, and the two are set independently, so
 * a caller must set both.
 */
package com.syrera.common.validators;

import java.util.Map;

/**
 * @description 校验结果：是否有错，以及属性路径到错误信息的映射
 *
 */
public class ValidationResult {

    private boolean hasErrors;

    private Map<String, String> errorMsg;

    public boolean isHasErrors() {
        return hasErrors;
    }

    public void setHasErrors(boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    public Map<String, String> getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }
}
