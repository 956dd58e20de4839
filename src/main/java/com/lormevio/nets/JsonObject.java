package com.lormevio.nets;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Descriptions: JSON自动解析标记类, 标记类成员用作JSONObject解析
 *
 */
@Retention(RetentionPolicy.CLASS)
public @interface JsonObject {

}
