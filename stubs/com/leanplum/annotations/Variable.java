// Stand-in for the Leanplum SDK's @Variable (an A/B-testing service that can't be reached here):
// marks a field the service may override. The stand-in has no remote variables, so the field
// keeps its default value.
package com.leanplum.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Variable {

    String name();
}
