#ifdef GL_ES
precision mediump float;
#endif

uniform vec4 u_k_ray;
uniform vec4 u_k_mie;
uniform vec3 u_other_params;

void main() {
    gl_FragColor = vec4(normalize(u_k_ray.xyz + u_k_mie.xyz) * u_other_params.z, 1.0);
}
