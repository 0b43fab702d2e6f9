#ifdef GL_ES
precision mediump float;
#endif

varying vec2 v_texCoord0;
#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
#endif

void main() {
#ifdef diffuseTextureFlag
    gl_FragColor = texture2D(u_diffuseTexture, v_texCoord0);
#else
    gl_FragColor = vec4(1.0);
#endif
}
