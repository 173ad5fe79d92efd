/*
 * These tests check that EncryptPropertyPlaceholderConfigurer hands beans decrypted values for
 * jdbc.password and for listed names, first with its default decryption and then with a supplied
 * IEncryption. They also check the password and salt-mode rules of the two IEncryption proxies.
 * load writes a temp properties file, attaches the configurer to a context built from
 * settings.xml, and returns that context's "settings" map bean.
 */
package com.syrera.common.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.syrera.common.util.AESUtils;
import com.syrera.common.util.encrypt.AESCrypt;
import com.syrera.common.util.encrypt.AESCryptDefaultProxy;
import com.syrera.common.util.encrypt.AESUtilsDefaultProxy;
import com.syrera.common.util.encrypt.IEncryption;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

public class EncryptPropertyPlaceholderConfigurerTest {

    private static Map<?, ?> load(String password, String token, IEncryption encryption) throws Exception {
        File file = File.createTempFile("settings", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            // Only app.token is listed, yet jdbc.password is also expected decrypted; app.plain
            // must pass through unchanged.
            writer.write("jdbc.password=" + password + "\napp.token=" + token + "\napp.plain=visible\n");
        }
        EncryptPropertyPlaceholderConfigurer configurer = new EncryptPropertyPlaceholderConfigurer();
        configurer.setLocation(new FileSystemResource(file));
        configurer.setEncryptPropNameList(Collections.singletonList("app.token"));
        // When encryption is null, the configurer keeps its default, which here must read
        // AESUtils.getEncryptStringFast output.
        if (null != encryption) {
            configurer.setEncryption(encryption);
        }
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext()) {
            context.load("classpath:com/syrera/common/context/settings.xml");
            context.addBeanFactoryPostProcessor(configurer);
            context.refresh();
            // The bean is taken while the context is still open, before try-with-resources closes
            // it.
            return context.getBean("settings", Map.class);
        }
    }

    @Test
    public void listedPropertiesReachTheBeansDecrypted() throws Exception {
        Map<?, ?> settings = load(AESUtils.getEncryptStringFast("secret"), AESUtils.getEncryptStringFast("tok"), null);
        assertEquals("secret", settings.get("password"));
        assertEquals("tok", settings.get("token"));
        assertEquals("visible", settings.get("plain"));
        // Text encrypted by AESCrypt under Constants.DEFULT_KEY_STR is read back through
        // AESCryptDefaultProxy.
        settings = load(AESCrypt.encrypt(Constants.DEFULT_KEY_STR, "secret2"), AESCrypt.encrypt(Constants.DEFULT_KEY_STR, "tok2"),
                new AESCryptDefaultProxy());
        assertEquals("secret2", settings.get("password"));
        assertEquals("tok2", settings.get("token"));
    }

    @Test
    public void proxiesRefuseTheOtherSaltModeAndAnEmptyPassword() {
        AESCryptDefaultProxy crypt = new AESCryptDefaultProxy();
        assertEquals("message", crypt.decrypt("p", crypt.encrypt("p", "message")));
        try {
            // AESCryptDefaultProxy refuses an empty or null password with
            // IllegalArgumentException.
            crypt.encrypt("", "message");
            fail();
        } catch (IllegalArgumentException e) {
            // no fixed fallback password
        }
        try {
            crypt.decrypt(null, crypt.encrypt("p", "message"));
            fail();
        } catch (IllegalArgumentException e) {
            // no fixed fallback password
        }
        AESUtilsDefaultProxy utils = new AESUtilsDefaultProxy();
        // AESUtilsDefaultProxy ignores the password: it encrypts with "ignored" and decrypts with
        // null.
        assertEquals("message", utils.decrypt(null, utils.encrypt("ignored", "message")));
        // Switching each proxy to the other salt mode makes both encrypt and decrypt throw
        // UnsupportedOperationException.
        crypt.setUseSalt(false);
        utils.setUseSalt(true);
        for (IEncryption encryption : new IEncryption[] { crypt, utils }) {
            try {
                encryption.encrypt("p", "m");
                fail();
            } catch (UnsupportedOperationException e) {
                // refused
            }
            try {
                encryption.decrypt("p", "m");
                fail();
            } catch (UnsupportedOperationException e) {
                // refused
            }
        }
    }

    @Test
    public void wrongPasswordDoesNotGiveTheMessageBack() {
        String cipherText = AESCrypt.encrypt("right", "message");
        try {
            // Either outcome passes: a different plaintext, or an IllegalStateException.
            assertNotEquals("message", AESCrypt.decrypt("wrong", cipherText));
        } catch (IllegalStateException e) {
            // bad padding
        }
    }
}
