/*
 * Declares an annotation whose ten members are all int arrays that default to empty; CLASS
 * retention keeps it in class files but leaves it unreadable by reflection at run time.
 */
package com.lorradex.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Build metadata carried by the SDK's classes and members.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ClassMeta {
    int[] value() default {};

    int[] values() default {};

    int[] ids() default {};

    int[] id() default {};

    int[] data() default {};

    int[] codes() default {};

    int[] n() default {};

    int[] tags() default {};

    int[] meta() default {};

    int[] flags() default {};
}
