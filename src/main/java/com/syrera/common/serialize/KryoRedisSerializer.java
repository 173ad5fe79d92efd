/*
 * A Spring Data Redis serializer using Kryo. It writes each object's class along with its data, so
 * deserialize needs no target type. Each call borrows a Kryo instance from a pool instead of
 * sharing one, and the instance is returned when the callback ends.
 */
package com.syrera.common.serialize;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.ByteBufferInput;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoCallback;
import com.esotericsoftware.kryo.pool.KryoFactory;
import com.esotericsoftware.kryo.pool.KryoPool;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * 
 * kryo Redis 序列化器 
 *
 */
public class KryoRedisSerializer<T> implements RedisSerializer<T> {
    
    private KryoPool pool;
    
    public KryoRedisSerializer() {
        KryoFactory factory = new KryoFactory() {
            public Kryo create () {
                Kryo kryo = new Kryo();
                return kryo;
            }
        };
        // With soft references, the garbage collector may reclaim idle pooled Kryo instances under
        // memory pressure. The factory then creates new ones.
        this.pool = new KryoPool.Builder(factory).softReferences().build();
    }

    /* (non-Javadoc)
     * @see org.springframework.data.redis.serializer.RedisSerializer#deserialize(byte[])
     */
    @Override
    public T deserialize(byte[] bytes) throws SerializationException {
        // Null in gives null out, mirroring serialize, which turns a null object into null bytes.
        if (null == bytes) {
            return null;
        }
        final Input input = new ByteBufferInput(bytes);
        try {
            return this.pool.run(new KryoCallback<T>() {

                @Override
                public T execute(Kryo kryo) {
                    // This reads the class tag written by writeClassAndObject. The cast is
                    // unchecked, so a type mismatch only appears as a ClassCastException where the
                    // caller uses the result.
                    return (T) kryo.readClassAndObject(input);
                }
                
            });
        } finally {
            input.close();
        }
    }

    /* (non-Javadoc)
     * @see org.springframework.data.redis.serializer.RedisSerializer#serialize(java.lang.Object)
     */
    @Override
    public byte[] serialize(final T obj) throws SerializationException {
        if (null == obj) {
            return null;
        }
        // A fixed buffer of 1,024,000 bytes is allocated per call. Because only a buffer size is
        // given, its maximum equals that size, so an object whose serialized form is larger makes
        // Kryo throw a buffer overflow exception.
        final Output output = new ByteBufferOutput(1024000);
        try {
            return this.pool.run(new KryoCallback<byte[]>() {
                @Override
                public byte[] execute(Kryo kryo) {
                    kryo.writeClassAndObject(output, obj);
                    // toBytes copies only the bytes written. A 300-byte object gives a 300-byte
                    // array, not the full buffer.
                    return output.toBytes();
                }
            });
        } finally {
            output.close();
        }
    }
    
}
