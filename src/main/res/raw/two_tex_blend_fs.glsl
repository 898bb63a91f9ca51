precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform float transitionFactor;
void main() {
    gl_FragColor = mix(texture2D(uTexture0, vTexCoord), texture2D(uTexture1, vTexCoord), transitionFactor);
}
