package gpu;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, which a JVM host does not have: one object answering as libGDX's GL20 and
 * GL30 and as Android's GL10. Shaders compile and link (with no active attributes or uniforms),
 * frame buffers are complete, glGen and glCreate hand out increasing ids, glGetIntegerv answers 16
 * and glGetString an "OpenGL ES 3.0" version; every other call answers zero, false or an empty
 * string. Each call is counted by name, and the arguments of the last calls are kept, so a run
 * shows what was drawn.
 */
public class GlStandIn implements InvocationHandler {
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<String, AtomicInteger>();
    private final Map<String, Deque<Object[]>> arguments = new ConcurrentHashMap<String, Deque<Object[]>>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    public final GL30 gl = (GL30) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[]{GL30.class, GL10.class}, this);

    public GL10 gl10() {
        return (GL10) gl;
    }

    public int count(String name) {
        AtomicInteger count = calls.get(name);
        return count == null ? 0 : count.get();
    }

    public Map<String, AtomicInteger> calls() {
        return calls;
    }

    /**
     * The arguments of the last calls of that name, at most 64, oldest first.
     */
    public List<Object[]> arguments(String name) {
        Deque<Object[]> last = arguments.get(name);
        return last == null ? new ArrayList<Object[]>() : new ArrayList<Object[]>(last);
    }

    public void reset() {
        calls.clear();
        arguments.clear();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            return "GlStandIn";
        }
        calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        Deque<Object[]> last = arguments.computeIfAbsent(name, k -> new ConcurrentLinkedDeque<Object[]>());
        last.add(args == null ? new Object[0] : args.clone());
        if (last.size() > 64) last.poll();

        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            boolean counted = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
            ((IntBuffer) args[2]).put(0, counted ? 0 : 1);
        } else if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
            ((IntBuffer) args[1]).put(0, 16);
        } else if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
            IntBuffer ids = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) ids.put(ids.position() + i, nextId.getAndIncrement());
        }

        Class<?> type = method.getReturnType();
        if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
        if (type == int.class && (name.startsWith("glGen") || name.startsWith("glCreate"))) return nextId.getAndIncrement();
        if (type == String.class) return name.equals("glGetString") ? "OpenGL ES 3.0 GlStandIn" : "";
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == boolean.class) return false;
        return null;
    }
}
