/*
 * Lets Retrofit turn protobuf message classes into request bodies and back, sending them as
 * application/x-protobuf bytes.
 */
package com.welnemex.framework.util;

import com.google.protobuf.Message;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads and writes the protobuf messages of the Chroma web service.
 */
public class CustomProtoConverter implements Converter {

    private static final String MIME_TYPE = "application/x-protobuf";

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Only a plain class that implements Message passes; a generic type such as a List of
        // messages is refused.
        if (!(type instanceof Class) || !Message.class.isAssignableFrom((Class<?>) type)) {
            throw new ConversionException("Not a protobuf message type: " + type);
        }
        try {
            // Finds the class's static parseFrom(InputStream) by reflection and calls it with a
            // null receiver. Any failure, including a missing method or a parse error, comes out
            // as ConversionException, and the stream is closed either way.
            Method parseFrom = ((Class<?>) type).getMethod("parseFrom", InputStream.class);
            InputStream in = body.in();
            try {
                return parseFrom.invoke(null, in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Any object that is not a Message fails this cast with ClassCastException.
        return new TypedByteArray(MIME_TYPE, ((Message) object).toByteArray());
    }
}
