/*
 * Turns a GetPlayMusic response into a result. A missing data part becomes a Failure. Otherwise a
 * three-level tree of TrackCategory nodes is built, in the order the response lists categories,
 * groups and channels. ApiExceptionParser decides which loading error an API error code stands
 * for, and the context only feeds RandomIconProvider.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.core.collection.GenericTree

/**
 * Builds the catalogue tree of a "GetPlayMusic" response: under a root, each category, its groups
 * and, under each group, its channels (the track lists). Every node gets a random icon.
 */
internal class GetPlayMusicMapper(
    private val apiExceptionParser: ApiExceptionParser,
    private val context: Context
) : Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>> {

    override fun map(params: GetPlayMusicResponse): Result<GenericTree<TrackCategory>> {
        // With no data, the response's error is parsed into a loading error; with neither data nor
        // error, the result is Unknown.
        val data = params.data
            ?: return Result.Failure(
                params.error?.let { apiExceptionParser.parse(ApiException(it.code, it.text)) }
                    ?: TrackLoadingException.Unknown()
            )
        // The root is an unnamed holder with empty id and title, and its children are the
        // categories.
        val root = GenericTree.Node(
            TrackCategory(id = "", title = "", type = TrackCategory.Type.CATEGORY, imageUri = RandomIconProvider.generateIconUri(context))
        )
        // One icon is drawn per node. For example, 2 categories with 3 groups each and 4 channels
        // per group make 1 + 2 + 6 + 24 = 33 calls to RandomIconProvider.
        data.categories.forEach { category ->
            val categoryNode = GenericTree.Node(
                TrackCategory(
                    id = category.categoryId.toString(),
                    title = category.name,
                    type = TrackCategory.Type.CATEGORY,
                    imageUri = RandomIconProvider.generateIconUri(context)
                )
            )
            // Groups point to their category's data and channels to their group's data, while no
            // parent is passed for a category.
            category.groups.forEach { group ->
                val groupNode = GenericTree.Node(
                    TrackCategory(
                        id = group.groupId.toString(),
                        title = group.name,
                        type = TrackCategory.Type.GROUPS,
                        imageUri = RandomIconProvider.generateIconUri(context),
                        parent = categoryNode.data
                    )
                )
                group.channels.forEach { channel ->
                    groupNode.children.add(
                        GenericTree.Node(
                            TrackCategory(
                                id = channel.channelId.toString(),
                                title = channel.name,
                                type = TrackCategory.Type.TRACKS,
                                imageUri = RandomIconProvider.generateIconUri(context),
                                parent = groupNode.data
                            )
                        )
                    )
                }
                // A group is attached only after all its channels are added, and a category only
                // after all its groups.
                categoryNode.children.add(groupNode)
            }
            root.children.add(categoryNode)
        }
        return Result.Data(GenericTree(root))
    }
}
