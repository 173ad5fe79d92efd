/*
 * Tests that ValidationUtilsImpl checks only the constraints of the group passed in. Each failing
 * field is reported by name, with its message key resolved through a resource bundle. Form
 * implements both groups and has one constraint per group, so each run finds exactly one
 * violation.
 */
package com.syrera.common.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrera.common.context.SpringContextUtil;
import com.syrera.common.validators.groups.ValidAdd;
import com.syrera.common.validators.groups.ValidUpdate;

import java.util.Collections;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.junit.Test;
import org.springframework.context.support.ResourceBundleMessageSource;

public class ValidationUtilsImplTest {

    /**
     * name starts null, which fails ValidAdd; code starts as one character, which fails
     * ValidUpdate's minimum of three.
     */
    public static class Form implements ValidAdd, ValidUpdate {
        @NotNull(groups = ValidAdd.class, message = "name.required")
        String name;

        @Size(min = 3, groups = ValidUpdate.class, message = "code.size")
        String code = "x";
    }

    @Test
    public void onlyTheGroupsViolationsAreReportedWithPrefixedMessages() {
        ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
        messages.setBasename("com/syrera/common/validators/messages");
        ValidationUtilsImpl validation = new ValidationUtilsImpl();
        validation.setMessageSource(messages);
        // Static setting, applied before the first validation runs.
        SpringContextUtil.setPortalPre("portal.");

        Form form = new Form();
        ValidationResult result = validation.validateEntity(form, ValidAdd.class);
        assertTrue(result.isHasErrors());
        // Only name fails under ValidAdd; its key name.required resolves to the bundle text.
        assertEquals(Collections.singletonMap("name", "Name is required"), result.getErrorMsg());
        assertEquals(Collections.singletonMap("code", "Code needs three characters"),
                validation.validateEntity(form, ValidUpdate.class).getErrorMsg());

        // Setting name clears the only ValidAdd violation; code still fails, but it belongs to the
        // other group.
        form.name = "ok";
        assertFalse(validation.validateEntity(form, ValidAdd.class).isHasErrors());
    }
}
