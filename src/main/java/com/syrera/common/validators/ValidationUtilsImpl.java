/*
 * Runs Bean Validation on an object and turns each violation into a localized message keyed by
 * property path. Each violation message is treated as an error code, prefixed with
 * SpringContextUtil's portal prefix and looked up in the injected MessageSource under the default
 * locale, so messageSource must be set before validating.
 */
package com.syrera.common.validators;

import com.syrera.common.context.SpringContextUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.MessageSource;

public class ValidationUtilsImpl extends ValidationUtils {

    private MessageSource messageSource;

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    @Override
    public String getDetailMessage(String errorCode) {
        return messageSource.getMessage(SpringContextUtil.getPortalPre().concat(errorCode), null, Locale.getDefault());
    }

    /**
     * Built once when the class loads and shared by all instances.
     */
    private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    public <T> ValidationResult validateEntity(T obj, Class<T> cls) {
        ValidationResult result = new ValidationResult();

        // cls is passed as the validation group, not as a type check on obj.
        Set<ConstraintViolation<T>> set = validator.validate(obj, cls);

        if(CollectionUtils.isNotEmpty(set)){

            result.setHasErrors(true);

            Map<String, String> errorMsg = new HashMap<String, String>();
            for(ConstraintViolation<T> cv : set){
                String message = getDetailMessage(cv.getMessage());
                // Two violations on one path keep only whichever the set yields last.
                errorMsg.put(cv.getPropertyPath().toString(), message);
            }
            result.setErrorMsg(errorMsg);

        }
        return result;
    }
}
