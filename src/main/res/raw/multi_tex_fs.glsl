precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
void main() {
    gl_FragColor = vec4(texture2D(uTexture0, vTexCoord).rgb, texture2D(uTexture1, vTexCoord).r);
}
