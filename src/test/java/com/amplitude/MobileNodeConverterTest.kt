/*
 * Checks, under Robolectric, how MobileNodeConverter turns a MobileNode tree into web nodes,
 * attribute maps and image CSS rules. Each image met while building styles is appended to a list
 * the caller supplies. The class names in that list tie elements to the rules that toImageCss
 * makes. The tests pin the exact order of style declarations and which attributes appear or are
 * dropped. They also check that equal image payloads share a class.
 */
package com.amplitude

import android.graphics.Matrix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies a working android.graphics.Matrix, which plain JVM unit tests would lack.
 */
@RunWith(RobolectricTestRunner::class)
class MobileNodeConverterTest {

    /**
     * A base64 data URL. Its payload UklGRg== reappears in the CSS, and its hash appears in class
     * names.
     */
    private val image = "data:image/webp;base64,UklGRg=="

    @Test
    fun messagesAreBuiltWhenInvoked() {
        // Each result is compared with a String, so each call must yield the message text itself.
        assertEquals("Missing privacy config in remote config", MissingPrivacyConfigMessage())
        assertEquals("Missing session replay config in remote config", MissingSessionReplayConfigMessage())
    }

    @Test
    fun toImageCssPutsPayloadInWebpRuleAndLightensImageIcon() {
        // The parser keeps only the payload, and toImageCss wraps it again under the webp media
        // type.
        val data = DataUrlParser.parse(image)
        assertEquals(
            ".bg-a { background-image: url(data:image/webp;base64,UklGRg==); display:flex;" +
                "align-items:stretch;justify-content:center;background-size:contain;background-repeat:none; }",
            MobileNodeConverter.toImageCss(data, "bg-a")
        )
        // A URL that is not a data URL keeps its whole text as url, so the rule uses it unchanged.
        val icon = DataUrlParser.parse("https://static.amplitude.com/onenav/static/img/image-icon.svg")
        val iconCss = MobileNodeConverter.toImageCss(icon, "bg-b")
        assertTrue(iconCss.startsWith(".bg-b { background-image: url(https://static.amplitude.com/onenav/static/img/image-icon.svg); "))
        // The icon rule is checked only by its start and its end, which closes with a #ebf5ff
        // background.
        assertTrue(iconCss.endsWith(" background:#ebf5ff;}"))
    }

    @Test
    fun buildNodeStylesGivesEveryAttribute() {
        val images = arrayListOf<ImageContent>()
        // Every optional field is set so each attribute and style declaration appears. The colour
        // 0x80FF0000 formats as #FF000080.
        val node = MobileNode(
            id = "1", type = "iframe", backgroundColor = 0x80FF0000.toInt(), opacity = "0.5",
            clipLeft = 10, clipTop = 5, clipWidth = 20, clipHeight = 30, clipsContent = true, zoom = 2f,
            left = 1, top = 2, width = 3, height = 4, transform = Matrix().apply { setTranslate(7f, 8f) },
            imageUrl = image, mobileId = "m1", viewClass = "ImageView",
            resourceName = "com.example:id/login_button", handler = "click"
        )
        // Returns the attribute map and, as a side effect, appends the node's image to images.
        val attributes = MobileNodeConverter.buildNodeStyles(node, images)
        val classname = images.single().className
        // The class name is "bg-" plus the sixteen-hex-digit name from DataUrlParser.
        assertEquals("bg-" + DataUrlParser.parse(image).name.value, classname)
        // The style runs in this order: box, transform with origin 0 0, image background settings,
        // colour and opacity. Then come negative margins from clipTop and clipLeft, zoom, and
        // clip-path xywh built from the clip fields. With type iframe, the map also holds sandbox
        // and scrolling.
        assertEquals(
            mapOf(
                "id" to "m1",
                "style" to "position:absolute;left:1px;top:2px;width:3px;height:4px;" +
                    "transform:matrix(1.0, 0.0, 0.0, 1.0, 7.0, 8.0);transform-origin:0 0;" +
                    "background-repeat:no-repeat;background-position:center;background-size:100% 100%;" +
                    "background-color:#FF000080;opacity:0.5;margin-top:-5px;margin-left:-10px;zoom:2.0;" +
                    "clip-path:xywh(10px 5px 20px 30px);",
                "data-view-class" to "ImageView",
                "mobile-id" to "m1",
                "data-resource-name" to "com_example_id_login_button",
                "sandbox" to "allow-same-origin",
                "scrolling" to "no",
                "class" to classname,
                "data-handler" to "click"
            ),
            attributes
        )
    }

    @Test
    fun plainNodeLeavesOutNullsAndClipsWithoutOrigin() {
        // Here the matrix is identity and there is no clip size. The expected style then has no
        // transform, and clipsContent gives overflow:clip instead of clip-path.
        val node = MobileNode(id = "1", type = "div", clipsContent = true, transform = Matrix())
        val attributes = MobileNodeConverter.buildNodeStyles(node, arrayListOf())
        // Null-valued keys stay in the map, while class, sandbox, scrolling and data-handler are
        // absent.
        assertEquals(
            mapOf(
                "id" to null, "data-view-class" to null, "mobile-id" to null, "data-resource-name" to null,
                "style" to "position:absolute;left:0px;top:0px;width:0px;height:0px;overflow:clip;"
            ),
            attributes
        )
    }

    @Test
    fun fallbackStylesComeLast() {
        val style = MobileNodeConverter.buildNodeStyles(
            MobileNode(id = "1", type = "div", useFallbackStyles = true, imageUrl = image), arrayListOf()
        )["style"]!!
        // With useFallbackStyles, the clamp-sized centred background and the dotted red border
        // close the style string.
        assertTrue(style.endsWith("background-size:clamp(64px, 20%, 80%);background-repeat:no-repeat;" +
            "background-position:center;border:dotted;border-width:2px;border-color:red;"))
    }

    @Test
    fun imagesShareClassOnlyWhenEqual() {
        val images = arrayListOf<ImageContent>()
        // Two identical URLs and one distinct payload all go into one shared list.
        listOf(image, image, "data:image/webp;base64,AAAA").forEach {
            MobileNodeConverter.buildNodeStyles(MobileNode(id = "1", type = "img", imageUrl = it), images)
        }
        assertEquals(images[0].className, images[1].className)
        // The distinct payload gets a different hash and so its own class.
        assertFalse(images[0].className == images[2].className)
    }

    @Test
    fun toWebNodeConvertsTreeAndCollectsImagesAndStyles() {
        val root = MobileNode(id = "root", type = "div", children = listOf(MobileNode(id = "child", type = "img", imageUrl = image)))
        val images = arrayListOf<ImageContent>()
        val styles = mutableMapOf<String, Map<String, String?>>()
        // With isChild true, children are converted, and each node's attributes are recorded under
        // its id.
        val web = MobileNodeConverter.toWebNode(root, images, isChild = true, styleBySelectorId = styles)
        val child = web.childNodes.single()
        assertEquals("child", child.id)
        // The child's key comes before its parent's, so nodes are recorded after their children.
        assertEquals(listOf("child", "root"), styles.keys.toList())
        assertEquals(child.attributes, styles["child"])
        assertEquals(images.single().className, child.attributes["class"])

        // With isChild false, the root comes back without its children converted.
        val alone = MobileNodeConverter.toWebNode(root, arrayListOf(), isChild = false)
        assertTrue(alone.childNodes.isEmpty())
    }
}
