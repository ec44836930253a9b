// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// marks a prop setter (tests call the setters directly; there is no prop system here).
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    String name();

    float defaultFloat() default 0.0f;
}
