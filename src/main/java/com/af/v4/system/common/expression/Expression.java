/*
 * Renders a template in which each #{...} block is a SpEL expression evaluated against a parameter
 * map. All other text is kept as it is. The parser and the conversion service are shared statics,
 * and each call builds its own evaluation context.
 */
package com.af.v4.system.common.expression;

import java.util.Map;

import org.json.JSONObject;
import org.springframework.context.expression.MapAccessor;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.expression.spel.support.StandardTypeConverter;

/**
 * 模板表达式：#{...}按参数求值，其余文本保持原样
 */
public class Expression {
    private static final SpelExpressionParser PARSER = new SpelExpressionParser();
    private static final TemplateParserContext TEMPLATE = new TemplateParserContext();
    private static final DefaultConversionService CONVERSION_SERVICE = new DefaultConversionService();

    static {
        // 模板中的Map参数可传给接收JSONObject的方法
        CONVERSION_SERVICE.addConverter(Map.class, JSONObject.class, JSONObject::new);
    }

    /**
     * 执行模板
     *
     * @param source 模板
     * @param params 参数
     * @return 渲染后的文本，模板只有一个#{...}时为其值
     */
    public static Object run(String source, Map<String, Object> params) {
        // The map is the root object, so properties are looked up on the map itself.
        StandardEvaluationContext context = new StandardEvaluationContext(params);
        // MapAccessor lets a bare name such as min resolve to the map entry with that key.
        context.addPropertyAccessor(new MapAccessor());
        context.setTypeConverter(new StandardTypeConverter(CONVERSION_SERVICE));
        // A template made of exactly one block returns that block's value unchanged; any other
        // template returns the concatenated String.
        return PARSER.parseExpression(source, TEMPLATE).getValue(context);
    }
}
