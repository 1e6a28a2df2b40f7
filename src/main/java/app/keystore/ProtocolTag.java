/*
 * Holds one string value and is kept in source only, under both Kotlin and Java retention.
 */
package app.keystore;

import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

@Retention(AnnotationRetention.SOURCE)
@java.lang.annotation.Retention(RetentionPolicy.SOURCE)
public @interface ProtocolTag {
    String value();
}
