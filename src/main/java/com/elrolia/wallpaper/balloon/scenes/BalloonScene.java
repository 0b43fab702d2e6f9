/*
 * Renders a live wallpaper of a balloon over a cubemap sky, optionally with a reflective ground
 * surface and a lens flare toward the light. The configuration's "background" value picks a
 * BackgroundProvider, which supplies the fog and ambient color, the light color and direction, the
 * cubemap, and whether the surface and flare appear. onListenerAdded must store the configuration
 * before initializeEnvironment runs, because every provider lookup reads it. initializeEnvironment
 * then builds the lights that initialize uses, and create finishes the textures and flare
 * occlusion. Pan and fling gestures feed a rise velocity and the orbit camera, and animate turns
 * that velocity into height each frame.
 */
package com.elrolia.wallpaper.balloon.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.elrolia.wallpaper.balloon.OrbitCamera;
import com.elrolia.wallpaper.balloon.entities.BalloonEntity;
import com.elrolia.wallpaper.balloon.entities.CubemapEntity;
import com.elrolia.wallpaper.balloon.entities.SkyboxEntityV2;
import com.elrolia.wallpaper.balloon.entities.SurfaceEntity;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.CubemapUtils;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.Scene;
import com.elrolia.wallpaper.base.TextureRegionLensFlare;
import com.elrolia.wallpaper.base.fbo.ReflectionFboRenderer;
import com.elrolia.wallpaper.base.shaders.WaveAttribute;

import java.util.HashMap;

public class BalloonScene extends Scene implements BaseConfiguration.ConfigurationChangeListener, AndroidWallpaperListener {
    private DecalBatch decalBatch;
    private LensFlare lensFlare;

    private ReflectionFboRenderer fboRenderer;
    private AssetManager assetManager;
    /**
     * Counts frames modulo reflectionFboSkipFrames; the reflection is drawn when it is 0, so with
     * 3 that is one frame in three.
     */
    private int reflectionFboSkipFramesCounter = 0;
    private int reflectionFboSkipFrames = 3;
    /**
     * Set at the end of initialize; render waits only for this, while animate also waits for
     * created.
     */
    protected boolean initialized = false;
    private Camera cam;
    private PointLight pointLight;
    private DirectionalShadowLight light;
    private OrbitCamera orbitCamera;
    private SpriteBatch lensFlareSpriteBatch;

    /**
     * The camera sits at z = -camDistance, and the surface size is derived from it when the
     * surface is created.
     */
    private float camDistance = 20f;
    /**
     * Sets the camera far plane and, with camDistance, the surface scale.
     */
    private float farDistance = 200f;

    /**
     * Filled by setupBackgroundProviders under five keys; getBackgroundProvider returns null for a
     * configuration value with no entry.
     */
    private HashMap<String, BackgroundProvider> backgroundProviders = new HashMap<>();

    /**
     * Scratch vector reused by animate so the balloon position is read and written without a
     * per-frame allocation.
     */
    private Vector3 tmpVec3 = new Vector3();

    /**
     * Extra height above the idle bob, kept within 0..animationRiseMax.
     */
    float animationRiseCurrentValue = 0;
    final float animationRiseMax = 15.f;
    /**
     * Per-second rate of the height decay, which is proportional to the current height.
     */
    float animationRiseHeightFallout = 0.5f;

    /**
     * Upward velocity from swipes; it decays linearly and is added to the height on every frame.
     */
    float animationRiseVelocity = 0;
    float animationRiseVelocityMax = 6.9f;
    /**
     * Multiplier from a swipe's screen fraction to velocity; animationRiseVelocityFallout is the
     * linear decay per second.
     */
    float animationRiseVelocitySpeed = 2f;
    float animationRiseVelocityFallout = 0.5f;

    /**
     * Bob phase, wrapped by PI in animate; its sign follows animationIdleBalloonSpeed.
     */
    float animationIdleBalloonCurrent = 0;
    float animationIdleBalloonSpeed = 0.05f;

    private CubemapEntity cubemapEntity;
    protected BalloonEntity balloon;
    private BaseConfiguration configuration;
    private boolean created;
    /**
     * Inverse of the "infiniteScroll" option; when set, outward swipes on the first or last page
     * do not turn the camera.
     */
    private boolean stopAtEndOfWindow = false;
    private boolean balloonSwipeDown = false;
    private boolean isPreview = false;

    /**
     * Launcher scroll position, compared against exactly 0 and 1 by the gesture handlers; 0.5
     * until the first offset event.
     */
    private float xOffset = 0.5f;

    /**
     * Only the horizontal offset is kept; the other arguments are ignored.
     */
    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        this.xOffset = xOffset;
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /**
     * Five providers; each overrides only what differs, so the light color, flare and low-quality
     * cubemap fall back to the BackgroundProvider defaults.
     */
    private void setupBackgroundProviders() {
        backgroundProviders.put("default", new BackgroundProvider() {
            @Override
            Color getEnvironmentColor() {
                return Color.valueOf("#a4a6ac");
            }

            @Override
            Vector3 getLightDirection() {
                return new Vector3(.29f, .47f, .97f);
            }

            @Override
            Cubemap getCubemap() {
                // The second argument asks KTXTextureData to generate mipmaps for the
                // full-resolution sky.
                return new Cubemap(new KTXTextureData(Gdx.files.internal("balloon/environment/cubemap-coldsunset/Cold_Sunset__Cam_2k.zktx"), true));
            }

            @Override
            protected Cubemap getCubemapLQ() {
                // Only "default" supplies a separate small cubemap, loaded without mipmaps and
                // linearly filtered; the other providers reuse getCubemap for their low-quality
                // map.
                Cubemap cubemapLQ = new Cubemap(new KTXTextureData(Gdx.files.internal("balloon/environment/cubemap-coldsunset/Cold_Sunset__Cam_16.zktx"), false));
                cubemapLQ.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return cubemapLQ;
            }

            @Override
            boolean hasSurfaceEntity() {
                return true;
            }
        });

        backgroundProviders.put("mountains", new BackgroundProvider() {
            @Override
            Color getEnvironmentColor() {
                return Color.valueOf("#5C76B2");
            }

            @Override
            Vector3 getLightDirection() {
                return new Vector3(-3.1400f, 1.75840f, 1.94680f);
            }

            @Override
            Cubemap getCubemap() {
                return CubemapUtils.createCubemap(new InternalFileHandleResolver(), "balloon/environment/cubemap-sky/anachronism", ".bmp", CubemapUtils.FACE_NAMES_SHORT_DIR);
            }

            @Override
            boolean hasSurfaceEntity() {
                return false;
            }
        });

        backgroundProviders.put("sunset", new BackgroundProvider() {
            @Override
            Color getEnvironmentColor() {
                return Color.valueOf("#242429");
            }

            @Override
            Color getLightColor() {
                return Color.valueOf("#FFFFC0");
            }

            @Override
            Vector3 getLightDirection() {
                return new Vector3(.25f, .07f, .97f);
            }

            @Override
            Cubemap getCubemap() {
                return CubemapUtils.createCubemap(new InternalFileHandleResolver(), "balloon/environment/cubemap/sunset_", ".jpg", CubemapUtils.FACE_NAMES_SHORT_DIR);
            }

            @Override
            boolean hasSurfaceEntity() {
                return true;
            }
        });

        backgroundProviders.put("night", new BackgroundProvider() {
            @Override
            Color getEnvironmentColor() {
                return Color.valueOf("#202833");
            }

            @Override
            Vector3 getLightDirection() {
                return new Vector3(.25f, .07f, .97f);
            }

            @Override
            Color getLightColor() {
                return Color.valueOf("#C9D4DF");
            }

            @Override
            Cubemap getCubemap() {
                return CubemapUtils.createCubemap(new InternalFileHandleResolver(), "balloon/environment/cubemap-night/Night Moon Burst_Cam_", ".png", CubemapUtils.FACE_NAMES_NP);
            }

            // Night and clouds turn off both the decal and the screen-space flare passes in
            // render.
            @Override
            boolean hasLensFlare() {
                return false;
            }


            @Override
            boolean hasSurfaceEntity() {
                return true;
            }
        });

        backgroundProviders.put("clouds", new BackgroundProvider() {
            @Override
            Color getEnvironmentColor() {
                return Color.valueOf("#B1AFAC");
            }

            @Override
            Vector3 getLightDirection() {
                return new Vector3(.25f, 1.57f, .97f);
            }

            @Override
            Color getLightColor() {
                return Color.valueOf("#666564");
            }

            @Override
            Cubemap getCubemap() {
                return CubemapUtils.createCubemap(new InternalFileHandleResolver(), "balloon/environment/cubemap-clouds/Sky_AllSky_Overcast4_Low_Cam_", ".png", CubemapUtils.FACE_NAMES_NP);
            }

            @Override
            boolean hasLensFlare() {
                return false;
            }

            @Override
            boolean hasSurfaceEntity() {
                return true;
            }
        });
    }

    /**
     * Reads the provider, so the configuration from onListenerAdded must already be set.
     */
    @Override
    public void initializeEnvironment() {
        setupBackgroundProviders();

        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.29411766f, 0.29411766f, 0.29411766f, 1f));

        Color environmentColor = getBackgroundProvider().getEnvironmentColor();
        environment.set(new ColorAttribute(ColorAttribute.Fog, environmentColor.r, environmentColor.g, environmentColor.b, 1f));

        // Fog and ambient light both take the provider color, so distant geometry fades into the
        // same tone as the sky.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, environmentColor.r, environmentColor.g, environmentColor.b, 1f));
        // Arguments are the 64x64 shadow map, a 5x5 shadow viewport and near and far planes of 1
        // and 10; the light is kept in disposables with the scene's other owned resources.
        light = new DirectionalShadowLight(64, 64, 5f, 5f, 1f, 10f);
        disposables.add(light);
        light.color.set(getBackgroundProvider().getLightColor());
        // The provider gives a direction toward the sun, so it is normalized and negated to shine
        // away from it. For "default" (.29,.47,.97) has length about 1.116 and becomes about
        // (-1.30,-2.11,-4.35).
        light.direction.set(getBackgroundProvider().getLightDirection()).nor().scl(-5f);

        // The point light starts at the origin in the balloon's orange, with its intensity driven
        // by animate and its position moved by setBalloonOffset.
        Color balloonColor = Color.valueOf("#DE481A");
        pointLight = new PointLight();
        pointLight.setPosition(0f, 0f, 0f);
        pointLight.setColor(balloonColor.r, balloonColor.g, balloonColor.b, 1f);
        environment.add(pointLight);
        environment.add(light);
    }

    /**
     * Inner class so the cubemap overrides can reach scene state. Each instance caches at most one
     * full and one low-quality cubemap.
     */
    public abstract class BackgroundProvider {
        private Cubemap cubemap;
        private Cubemap cubemapLQ;

        abstract Color getEnvironmentColor();

        abstract Vector3 getLightDirection();

        float getCubemapScale() {
            return 2.f;
        }

        Color getLightColor() {
            return new Color(.9f, .9f, .9f, 1f);
        }

        protected Cubemap getCubemapLQ() {
            return getCubemap();
        }

        /**
         * Creates on first call only. When getCubemapLQ falls back to getCubemap, this is a second
         * cubemap, separate from getSingletonCubemap's.
         */
        public Cubemap getSingletonCubemapLQ() {
            if (cubemapLQ == null) {
                cubemapLQ = getCubemapLQ();
            }

            return cubemapLQ;
        }

        abstract Cubemap getCubemap();

        public Cubemap getSingletonCubemap() {
            if (cubemap == null) {
                cubemap = getCubemap();
            }

            return cubemap;
        }

        abstract boolean hasSurfaceEntity();

        boolean hasLensFlare() {
            return true;
        }
    }

    /**
     * Looked up on every call, so a changed "background" value is seen at the next call without
     * rebuilding the map.
     */
    public BackgroundProvider getBackgroundProvider() {
        return backgroundProviders.get(configuration.getString("background"));
    }

    /**
     * Builds the scene in a fixed order: optional surface, skybox, balloon, then the lens flare
     * and orbit camera. It relies on light from initializeEnvironment and on the stored
     * configuration.
     */
    @Override
    public void initialize(AssetManager assetManager, ModelBatch modelBatch, Camera cam) {
        this.assetManager = assetManager;
        // Camera starts behind the origin at height 2 and looks up toward (0,7,0), near where the
        // balloon floats.
        cam.position.set(0f, 2.f, -camDistance);
        cam.lookAt(0, 7f, 0);
        cam.far = farDistance;
        this.decalBatch = new DecalBatch(new CameraGroupStrategy(cam));
        disposables.add(this.decalBatch);
        this.cam = cam;
        // The reflection renderer is always created and kept in disposables, but render only draws
        // into it when the provider has a surface.
        fboRenderer = new ReflectionFboRenderer(0);
        fboRenderer.create(512);
        disposables.add(fboRenderer);

        if (getBackgroundProvider().hasSurfaceEntity()) {
            SurfaceEntity surface = new SurfaceEntity(assetManager, modelBatch, environment) {
                @Override
                protected String getModelFileName() {
                    return "balloon/models/surface.g3db";
                }

                @Override
                public void create() {
                    super.create();
                    float surfaceUVScale = 10.0f;
                    // With the defaults (200+20)*1.75 gives a 385x scale in x and z. The "near"
                    // distance gives (200+15)*1.75 = 376.25, using camDistance as it is when
                    // create runs.
                    float scale = (farDistance + camDistance) * 1.75f;
                    surfaceModelInstance.transform.setToScaling(scale, 1f, scale);
                    TextureAttribute attribute = (TextureAttribute) surfaceModelInstance.materials.get(0).get(TextureAttribute.Diffuse);
                    // Multiplies the diffuse UVs by 10 so the texture repeats across the enlarged
                    // plane instead of stretching.
                    attribute.scaleV = surfaceUVScale;
                    attribute.scaleU = surfaceUVScale;
                    attribute.textureDescription.minFilter = attribute.textureDescription.magFilter = Texture.TextureFilter.Linear;
                    // The surface reflects the low-quality cubemap, not the full sky.
                    setEnvironmentMap(BalloonScene.this.getBackgroundProvider().getSingletonCubemapLQ());
                    surfaceModelInstance.materials.get(0).remove(WaveAttribute.Type);
                }
            };
            surface.loadAssets();
            add(surface);
            // The surface draws the reflection FBO that renders the balloon.
            surface.setFboRenderer(fboRenderer);
        }

        createCubemap(assetManager, modelBatch, environment);

        balloon = new BalloonEntity(assetManager, modelBatch, environment);
        add(balloon);
        // The texture is only queued here and built in create once assets have loaded; the
        // balloonImage branch of onConfigurationChange forces finishLoading between the same two
        // calls.
        balloon.loadTexture(configuration);
        // The balloon is the only renderable added to the reflection pass in this file.
        fboRenderer.addRenderable(balloon);

        // Loaded directly rather than through the AssetManager, so its disposal is tracked in
        // disposables.
        TextureAtlas atlas = new TextureAtlas("balloon/flare/flare.atlas");
        disposables.add(atlas);

        lensFlareSpriteBatch = new SpriteBatch();
        disposables.add(lensFlareSpriteBatch);

        // A copy, so the light keeps its own direction. Normalizing and scaling by -81 puts the
        // flare source 81 units out along the provider's sun direction.
        Vector3 sunDirection = light.direction.cpy();
        sunDirection.nor().scl(-81f);
        // The same atlas regions appear several times with different values, and the elements are
        // given in the order LensFlare receives them.
        lensFlare = new LensFlare(sunDirection, cam, 0.16f, new TextureRegionLensFlare[]{
                new TextureRegionLensFlare(atlas.findRegion("sun-1"), 0.16f),
                new TextureRegionLensFlare(atlas.findRegion("tex6"), 0.5f),
                new TextureRegionLensFlare(atlas.findRegion("tex4"), 0.23f),
                new TextureRegionLensFlare(atlas.findRegion("tex2"), 0.1f),
                new TextureRegionLensFlare(atlas.findRegion("tex7"), 0.05f),
                new TextureRegionLensFlare(atlas.findRegion("tex1"), 0.02f),
                new TextureRegionLensFlare(atlas.findRegion("tex3"), 0.06f),
                new TextureRegionLensFlare(atlas.findRegion("tex9"), 0.12f),
                new TextureRegionLensFlare(atlas.findRegion("tex5"), 0.07f),
                new TextureRegionLensFlare(atlas.findRegion("tex1"), 0.012f),
                new TextureRegionLensFlare(atlas.findRegion("tex7"), 0.2f),
                new TextureRegionLensFlare(atlas.findRegion("tex9"), 0.1f),
                new TextureRegionLensFlare(atlas.findRegion("tex3"), 0.07f),
                new TextureRegionLensFlare(atlas.findRegion("tex5"), 0.3f),
                new TextureRegionLensFlare(atlas.findRegion("tex4"), 0.4f),
                new TextureRegionLensFlare(atlas.findRegion("tex8"), 0.6f)});
        // This decal is the copy of the sun drawn inside the 3D scene by renderAsDecal in render.
        Decal decal = Decal.newDecal(atlas.findRegion("sun-0"), true);
        decal.setScale(0.1f);
        lensFlare.setDecal(decal);

        resizables.add(lensFlare);

        // The cast needs cam to be a PerspectiveCamera; any other Camera throws
        // ClassCastException.
        orbitCamera = new OrbitCamera((PerspectiveCamera) cam);
        setOrbitCameraSpeed(configuration.getString("idleCameraRotation"));
        setCameraRotationSpeed(configuration.getString("cameraRotationSpeed"));
        orbitCamera.setCameraVerticalAbsMax(0);
        orbitCamera.setFocusPoint(new Vector3(0, 0, 0));

        // Read once here; later toggles arrive through the Boolean onConfigurationChange.
        stopAtEndOfWindow = !configuration.getBool("infiniteScroll");
        balloonSwipeDown = configuration.getBool("balloonSwipeDown");

        initialized = true;
    }

    /**
     * Disposes any earlier skybox and removes it from both lists before building a new one, so a
     * repeated call leaves one skybox in each list.
     */
    private void createCubemap(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        if (cubemapEntity != null) {
            resizables.removeValue(cubemapEntity, true);
            disposables.removeValue(cubemapEntity, true);
            cubemapEntity.dispose();
        }

        cubemapEntity = new SkyboxEntityV2(assetManager, modelBatch, environment) {
            @Override
            public void create() {
                // Sets the cubemap before super.create uses it. This calls getCubemap rather than
                // the cached singleton, so each create builds a new cubemap.
                cubemap = BalloonScene.this.getBackgroundProvider().getCubemap();
                super.create();
            }
        };
        cubemapEntity.loadAssets();
        resizables.add(cubemapEntity);
        disposables.add(cubemapEntity);
    }

    /**
     * "center" puts the balloon at offset 0 and any other value uses 5; the point light moves to z
     * 0 or 5 so the glow stays with the balloon.
     */
    private void setBalloonOffset(String string) {
        if (string.equals("center")) {
            balloon.setPositionOffset(0.f);
            pointLight.setPosition(0f, 0f, 0f);
        } else {
            balloon.setPositionOffset(5.f);
            pointLight.setPosition(0f, 0f, 5f);
        }
    }

    /**
     * The skybox was never passed to add(), so it is created here and drawn explicitly in render.
     * The balloon texture needs the queued asset from initialize to have finished loading.
     */
    @Override
    public void create() {
        super.create();

        cubemapEntity.create();
        balloon.createTexture(configuration, getBackgroundProvider());
        setBalloonOffset(configuration.getString("balloonPosition"));

        // setBalloonRiseSpeed also sets a small starting velocity, so the first frames run the
        // burner branch of animate.
        setBalloonRiseSpeed(configuration.getString("balloonRiseSpeed"));
        setBalloonFallSpeed(configuration.getString("balloonFallSpeed"));

        BoundingBox boundingBox = new BoundingBox();
        balloon.modelInstance.calculateBoundingBox(boundingBox);
        Vector3 center = boundingBox.getCenter(new Vector3());
        Vector3 dimensions = boundingBox.getDimensions(new Vector3());
        // Moves the occluder center up to half a width below the top of the bounding box. For a
        // box 4 wide and 6 tall centered at y 3, it goes to 3 + 3 - 2 = 4, two below the top at 6.
        center.y += dimensions.y / 2 - dimensions.x / 2;

        // The balloon's own transform is passed, so the occluder follows the balloon as animate
        // moves and rotates it.
        LensFlare.Intersectable intersection = new LensFlare.Intersectable(center, dimensions.x, balloon.modelInstance.transform);
        lensFlare.addIntersectable(intersection);
        // Only after this does animate start moving the balloon.
        created = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Screen-space flare pass, drawn last so it lies over the models; the sprite batch's pixel
     * projection is set in resize.
     */
    private void renderLensFlare() {
        if (!getBackgroundProvider().hasLensFlare()) return;
        if (!lensFlare.isInView(true)) return;

        lensFlareSpriteBatch.begin();
        lensFlare.render(lensFlareSpriteBatch, false);
        lensFlareSpriteBatch.end();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Maps the flare batch to window pixels with the origin at the bottom left.
        lensFlareSpriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
    }

    /**
     * Does nothing until both initialize and create have finished, since the balloon model and
     * orbit camera are needed.
     */
    @Override
    public void animate(float deltaTime) {
        if (!(initialized && created)) {
            return;
        }

        orbitCamera.animate(deltaTime);

        if (animationRiseVelocity > 0) {
            // Velocity falls linearly. At the default 6.9 with a fallout of 0.5 per second it
            // reaches 0 after 13.8 s.
            animationRiseVelocity = Math.max(animationRiseVelocity - animationRiseVelocityFallout * deltaTime, 0);
            // A hundredth of the velocity is added once per frame; at 6.9 that is 0.069 per frame,
            // clamped at 15.
            animationRiseCurrentValue = MathUtils.clamp(animationRiseCurrentValue + animationRiseVelocity / 100, 0, animationRiseMax);

            // Burner glow follows the velocity and flickers through the random 40..50 factor. On
            // the frame the velocity reaches 0 the intensity becomes 0, so the light goes out.
            pointLight.setIntensity(animationRiseVelocity * MathUtils.random(40, 50));
        } else {
            // A brake sets the velocity to 0 at once, so the light is put out here.
            pointLight.setIntensity(0);
        }

        if (animationRiseCurrentValue > 0) {
            // Height decays by fallout*dt*h/15, a rate proportional to the height. At fallout 0.5
            // that is about 3.3% per second, halving in roughly 21 s, and "off" (0) keeps the
            // height. The max guards against a negative dt.
            animationRiseCurrentValue = MathUtils.clamp(animationRiseCurrentValue - Math.max(animationRiseHeightFallout * deltaTime, 0) * animationRiseCurrentValue / animationRiseMax, 0, animationRiseMax);
        }

        // Java's % keeps the sign, so a positive speed holds the phase in [0,PI) and sin in [0,1],
        // bobbing between y 5 and 6. A negative speed gives a phase in (-PI,0] and bobs between 4
        // and 5.
        animationIdleBalloonCurrent = (animationIdleBalloonCurrent + animationIdleBalloonSpeed * deltaTime) % MathUtils.PI;

        balloon.modelInstance.transform.getTranslation(tmpVec3);
        tmpVec3.y = MathUtils.sin(animationIdleBalloonCurrent) + 5 + animationRiseCurrentValue;
        balloon.modelInstance.transform.setTranslation(tmpVec3);
        // Matrix4.rotate takes degrees, so the default speed 0.12 turns the balloon 2.4 degrees
        // per second, reversed for the negative presets.
        balloon.modelInstance.transform.rotate(Vector3.Y, deltaTime * animationIdleBalloonSpeed * 20);
    }

    /**
     * Passes in order: reflection FBO when a surface exists, skybox, sun decal, scene entities,
     * then the screen-space flare. Only initialized is checked, not created.
     */
    @Override
    public void render(ModelBatch modelBatch, Camera cam) {
        if (!initialized)
            return;

        boolean renderToFBO = getBackgroundProvider().hasSurfaceEntity();

        if (renderToFBO) {
            // The reflection is only refreshed every few frames
            if (reflectionFboSkipFramesCounter % reflectionFboSkipFrames == 0) {
                fboRenderer.render(modelBatch, cam);
            }
            // Wraps the counter, so it cycles 0,1,2 and never grows.
            reflectionFboSkipFramesCounter = (reflectionFboSkipFramesCounter + 1) % reflectionFboSkipFrames;
        }

        modelBatch.begin(cam);
        cubemapEntity.render();

        // The skybox gets its own batch so it is drawn before the decal and the entities.
        modelBatch.end();


        if (getBackgroundProvider().hasLensFlare() && lensFlare.isInView(false)) {
            lensFlare.renderAsDecal(decalBatch);
            // Flushed at once so the sun decal is drawn before the entities that can cover it.
            decalBatch.flush();
        }

        baseRender(modelBatch, cam);


        renderLensFlare();
    }

    /**
     * Overriding this changes only the entity pass and leaves the reflection, skybox and flare
     * passes in place.
     */
    protected void baseRender(ModelBatch modelBatch, Camera cam) {
        super.render(modelBatch, cam);
    }

    @Override
    public void attachInputProcessor(InputMultiplexer inputMultiplexer) {
        // GestureDetector arguments: 50 px tap square half-size, 0.5 s tap interval, 2 s long
        // press and 0.15 s maximum fling delay.
        inputMultiplexer.addProcessor(new GestureDetector(50f, 0.5f, 2, 0.15f, new GestureDetector.GestureAdapter() {
            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                // Screen y grows downward, so an upward drag (negative deltaY) adds velocity. A
                // downward drag counts only with balloonSwipeDown and then lowers the velocity,
                // with a floor of 0. On a 1920 px screen a 96 px upward drag at speed 3 adds 0.15.
                if (deltaY < 0 || balloonSwipeDown) {
                    float velocity = -(deltaY / Gdx.graphics.getHeight()) * animationRiseVelocitySpeed;
                    animationRiseVelocity = MathUtils.clamp(animationRiseVelocity + velocity, 0, animationRiseVelocityMax);
                }


                // On the last page (xOffset 1) a leftward swipe, or on the first page (0) a
                // rightward one, leaves the camera still. The rise velocity above is still
                // applied, and previews skip the check.
                if (stopAtEndOfWindow && !isPreview) {
                    if (xOffset == 1 && deltaX < 0) {
                        return super.pan(x, y, deltaX, deltaY);
                    } else if (xOffset == 0 && deltaX > 0) {
                        return super.pan(x, y, deltaX, deltaY);
                    }
                }

                orbitCamera.move(deltaX, deltaY);
                return super.pan(x, y, deltaX, deltaY);
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                if (stopAtEndOfWindow && !isPreview) {
                    if (xOffset == 1 && velocityX < 0) {
                        return super.fling(velocityX, velocityY, button);
                    } else if (xOffset == 0 && velocityX > 0) {
                        return super.fling(velocityX, velocityY, button);
                    }
                }

                // Fling velocities are in pixels per second, so they are scaled down before moving
                // the camera.
                float scale = 0.15f;
                orbitCamera.move(velocityX * scale, velocityY * scale);
                return super.fling(velocityX, velocityY, button);
            }
        }));
    }

    /**
     * "near" 15, "far" 30, and any other value falls back to 20.
     */
    protected void setCamDistance(String value) {
        if (value.equals("near")) {
            camDistance = 15.f;
        } else if (value.equals("far")) {
            camDistance = 30.f;
        } else {
            camDistance = 20.f;
        }
    }

    @Override
    public void onConfigurationChange(String key, Boolean value) {
        if (key.equals("infiniteScroll")) {
            stopAtEndOfWindow = !value;
        } else if (key.equals("balloonSwipeDown")) {
            balloonSwipeDown = value;
        }
    }

    /**
     * Negative presets reverse the spin and move the bob range down, as traced in animate; unknown
     * values give 0.12.
     */
    private void setRotationSpeed(String value) {
        if (value.equals("reverseslow")) {
            animationIdleBalloonSpeed = -0.06f;
        } else if (value.equals("reversefast")) {
            animationIdleBalloonSpeed = -0.25f;
        } else if (value.equals("slow")) {
            animationIdleBalloonSpeed = 0.06f;
        } else if (value.equals("fast")) {
            animationIdleBalloonSpeed = 0.25f;
        } else {
            animationIdleBalloonSpeed = 0.12f;
        }
    }

    @Override
    public void onConfigurationChange(String key, String value) {
        // The camera is fully reset to the start pose at the new distance; orbit rotation restarts
        // from there.
        if (key.equals("distance")) {
            setCamDistance(value);
            cam.up.set(Vector3.Y);
            cam.position.set(0f, 2.f, -camDistance);
            cam.lookAt(0, 7f, 0);
            cam.update();
        } else if (key.equals("balloonImage")) {
            // The old texture is cleaned, the new one is queued, and finishLoading blocks until it
            // has loaded so createTexture can use it at once.
            balloon.cleanTexture();
            balloon.loadTexture(configuration);
            assetManager.finishLoading();
            balloon.createTexture(configuration, getBackgroundProvider());
        } else if (key.equals("idleBalloonRotation")) {
            setRotationSpeed(value);
        } else if (key.equals("idleCameraRotation")) {
            setOrbitCameraSpeed(value);
        } else if (key.equals("balloonPosition")) {
            setBalloonOffset(value);
        } else if (key.equals("balloonRiseSpeed")) {
            setBalloonRiseSpeed(value);
        } else if (key.equals("balloonFallSpeed")) {
            setBalloonFallSpeed(value);
        } else if (key.equals("cameraRotationSpeed")) {
            setCameraRotationSpeed(value);
        }
    }


    /**
     * Each preset pairs a base speed with a velocity cap; "off" zeroes both.
     */
    private void setCameraRotationSpeed(String value) {
        if (value.equals("slow")) {
            orbitCamera.setCameraSpeed(0.033000004f);
            orbitCamera.setCameraVelocityAbsMax(7.92f);
        } else if (value.equals("fast")) {
            orbitCamera.setCameraSpeed(0.083f);
            orbitCamera.setCameraVelocityAbsMax(15.960001f);
        } else if (value.equals("off")) {
            orbitCamera.setCameraSpeed(0f);
            orbitCamera.setCameraVelocityAbsMax(0f);
        } else {
            orbitCamera.setCameraSpeed(0.05f);
            orbitCamera.setCameraVelocityAbsMax(12f);
        }
    }

    /**
     * Each preset sets the cap, swipe gain and decay together; with "off" the cap is 0, so swipes
     * clamp the velocity to 0.
     */
    private void setBalloonRiseSpeed(String value) {
        if (value.equals("slow")) {
            animationRiseVelocityMax = 3.45f;
            animationRiseVelocitySpeed = 1.5f;
            animationRiseVelocityFallout = 0.25f;
        } else if (value.equals("fast")) {
            animationRiseVelocityMax = 13.8f;
            animationRiseVelocitySpeed = 6f;
            animationRiseVelocityFallout = 1f;
        } else if (value.equals("off")) {
            animationRiseVelocityMax = 0;
            animationRiseVelocitySpeed = 0f;
            animationRiseVelocityFallout = 0.5f;
        } else {
            animationRiseVelocityMax = 6.9f;
            animationRiseVelocitySpeed = 3f;
            animationRiseVelocityFallout = 0.5f;
        }

        // Set directly, past the clamp. At the default fallout of 0.5 this decays to 0 in 0.02 s.
        animationRiseVelocity = 0.01f;
    }

    private void setBalloonFallSpeed(String value) {
        if (value.equals("slow")) {
            animationRiseHeightFallout = 0.25f;
        } else if (value.equals("fast")) {
            animationRiseHeightFallout = 0.9f;
        } else if (value.equals("off")) {
            // With 0 the height never decays, so the balloon stays at whatever height swipes
            // reach.
            animationRiseHeightFallout = 0;
        } else {
            animationRiseHeightFallout = 0.5f;
        }
    }

    /**
     * "negative" reverses the idle orbit and "off" stops it; any other value uses 0.01.
     */
    private void setOrbitCameraSpeed(String value) {
        if (value.equals("negative")) {
            orbitCamera.setCameraAmbientSpeedX(-0.01f);
        } else if (value.equals("off")) {
            orbitCamera.setCameraAmbientSpeedX(0f);
        } else {
            orbitCamera.setCameraAmbientSpeedX(0.01f);
        }
    }

    /**
     * Runs before initializeEnvironment and initialize, so cam can still be null and is
     * repositioned only if it exists. The configuration is stored last.
     */
    @Override
    public void onListenerAdded(BaseConfiguration configuration) {
        setCamDistance(configuration.getString("distance"));
        setRotationSpeed(configuration.getString("idleBalloonRotation"));

        if (cam != null) {
            cam.up.set(Vector3.Y);
            cam.position.set(0f, 2.f, -camDistance);
            cam.lookAt(0, 7f, 0);
            cam.update();
        }
        this.configuration = configuration;
    }

    @Override
    public void iconDropped(int x, int y) {

    }
}
