/*
 * Stand-in for LitePal's Encrypt annotation (LitePal is not served by any registry here), written
 * from the app's callers: the data classes mark fields with @Encrypt(algorithm = "AES").
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field whose value is stored encrypted. The stand-in encrypts String fields with
 * AES; numbers and flags stay plain, so the callers' "shopid = ?" conditions and max("msgid")
 * still work on them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Encrypt {
    String algorithm();
}
